/*
 * Turns a reminder's alarm choice into an AlarmManager alarm that opens AlarmReceiverActivity, and
 * removes that alarm again by id. schedule and cancel both get their PendingIntent from
 * buildIntent with the id as request code, so cancel needs no path. A type other than 0, 2 or 3
 * still builds the intent but registers nothing.
 */
package com.pelbezo.remindme.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelbezo.remindme.AlarmReceiverActivity;

import java.util.Calendar;

/**
 * Sets and cancels the alarms that open AlarmReceiverActivity with the saved file's path. The
 * alarm id is the PendingIntent's request code, so one id holds at most one alarm.
 */
public class AlarmScheduler {
	// Indexes of the alarm_choices array; 1 is None
	private static final int ONCE = 0, DAILY = 2, WEEKLY = 3;

	private Context context;
	private AlarmManager alarmManager;

	public AlarmScheduler(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Once rings at when, Daily and Weekly repeat from when, and None sets nothing.
	 */
	public void schedule(int alarmType, int id, Calendar when, String path) {
		// The intent is built before the type is checked, so even None goes through getActivity.
		// FLAG_UPDATE_CURRENT replaces the extras of a PendingIntent already held for this id.
		PendingIntent intent = buildIntent(id, path);
		if (alarmType == ONCE) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), intent);
		} else if (alarmType == DAILY) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, intent);
		} else if (alarmType == WEEKLY) {
			// Weekly repeats every 7 × 86,400,000 = 604,800,000 ms, starting from when.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7, intent);
		}
	}

	public void cancel(int id) {
		alarmManager.cancel(buildIntent(id, null));
	}

	// Intents that differ only in their extras match, so cancel finds the alarm by id alone.
	private PendingIntent buildIntent(int id, String path) {
		Intent intent = new Intent(context, AlarmReceiverActivity.class);
		intent.putExtra("alarm_path", path);
		return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
