/*
 * Builds a new SimpleDateFormat on every call, so callers share no formatter, and a bad pattern
 * throws only in that call.
 */
package com.pelbezo.remindme.alarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Formats a Calendar's time as text in a SimpleDateFormat pattern, with the default locale.
 */
public class DateFormatter {

	public static String format(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}
}
