/*
 * Opens the platform date or time dialog, preset from a Calendar. The dialog's callback changes
 * that same Calendar in place and writes the new text to the TextView, so callers read the pick
 * from the object they passed in. Dismissing the dialog changes nothing.
 */
package com.pelbezo.remindme.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelbezo.remindme.alarm.DateFormatter;

import java.util.Calendar;

/**
 * Date and time pickers that write the pick into the given Calendar itself and show it in the
 * given TextView.
 */
public class PickerDialogs {

	public static void showDatePicker(Activity activity, final Calendar calendar, final TextView view) {
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				// Hour and minute stay as they were, so a date and a time picked in separate
				// dialogs combine into one Calendar. The month arrives zero-based, as Calendar
				// expects.
				calendar.set(year, month, day);
				view.setText(DateFormatter.format(calendar, "dd/MM/yyyy"));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	public static void showTimePicker(Activity activity, final Calendar calendar, final TextView view) {
		new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker picker, int hour, int minute) {
				// Seconds and milliseconds are left untouched, so the Calendar keeps whatever it
				// held before.
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				view.setText(DateFormatter.format(calendar, "HH:mm"));
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
	}
}
