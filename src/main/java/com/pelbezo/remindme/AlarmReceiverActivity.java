package com.pelbezo.remindme;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbezo.remindme.alarm.AlarmScheduler;
import com.pelbezo.remindme.alarm.DateFormatter;
import com.pelbezo.remindme.model.Reminder;
import com.pelbezo.remindme.model.TodoList;
import com.pelbezo.remindme.ui.RippleBackground;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class AlarmReceiverActivity extends AppCompatActivity  {
	private MediaPlayer alarmPlayer;
	private RelativeLayout snoozeLayout;
	private RelativeLayout doneLayout;

	/**
	 * Kept so completeAlarm can write the item back to the same file it was read from.
	 */
	private String alarmPath = null;
	private Reminder reminder = null;
	private TodoList todoList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alarmPath = getIntent().getStringExtra("alarm_path");
		String title = null;
		if(isInFilesDir(alarmPath)) {
			reminder = MainActivity.readReminder(alarmPath);
			if(reminder != null) {
				title = reminder.getTitle();
			}
			else {
				todoList = MainActivity.readTodoList(alarmPath);
				if(todoList != null) {
					title = todoList.getName();
				}
			}
		}
		// The screen is set up only when one of the reads produced a title; otherwise it closes.
		if(title != null) {
			// requestWindowFeature has to come before setContentView, as Android requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			setContentView(R.layout.alarm);
			final RippleBackground rippleBackground = (RippleBackground)findViewById(R.id.content);
			Handler handler = new Handler();
			snoozeLayout = (RelativeLayout) findViewById(R.id.rlSnooze);
			doneLayout = (RelativeLayout) findViewById(R.id.rlAlarmDone);
			rippleBackground.startRippling();
			// After 3000 ms, both controls are made visible and scaled in by animateLayoutIn.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					animateLayoutIn(snoozeLayout);
					animateLayoutIn(doneLayout);
				}
			}, 3000);

			final TextView tvCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);
			final TextView tvCurrentDate = (TextView) findViewById(R.id.tvCurrentDate);
			final TextView tvAlarmTitle = (TextView) findViewById(R.id.tvAlarmTitle);
			final Calendar cal = Calendar.getInstance();
			// The date pattern gives weekday name, day, short month name and four-digit year; the
			// time is 24-hour, e.g. 07:05.
			String currentDate = DateFormatter.format(cal, "EEEE, d MMM yyyy");
			String currentTime = DateFormatter.format(cal, "HH:mm");

			tvCurrentDate.setText(currentDate);
			tvCurrentTime.setText(currentTime);
			tvAlarmTitle.setText(title);
			playAlarmSound(this, getAlarmUri());
			// The listener acts on the first touch event it receives, not on a completed click;
			// returning false leaves the event unconsumed.
			snoozeLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					alarmPlayer.release();
					finish();
					return false;
				}
			});
			doneLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					alarmPlayer.release();
					completeAlarm();
					finish();
					return false;
				}
			});
		}
		else {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Any pause of this screen releases the player and closes the alarm.
		alarmPlayer.release();
		finish();
	}

	/**
	 * Sound plays only when the alarm stream volume is nonzero; at zero, the player gets its data
	 * source but is never prepared or started. An IOException while setting the source or
	 * preparing releases the player.
	 */
	private void playAlarmSound(Context context, Uri alarmSound) {
		alarmPlayer = new MediaPlayer();
		try {
			alarmPlayer.setDataSource(context, alarmSound);
			final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				alarmPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				alarmPlayer.prepare();
				alarmPlayer.start();
			}
		} catch (IOException e) {
			alarmPlayer.release();
			System.out.println("OOPS");
		}
	}

	/**
	 * Canonical paths resolve .. and symbolic links before the prefix test, so a path escaping
	 * through them is rejected. The appended separator stops a sibling folder sharing the prefix
	 * from matching: with base /d/files/, /d/files2/a fails while /d/files/reminders/a passes.
	 * Null or unresolvable paths give false.
	 */
	private boolean isInFilesDir(String path) {
		if (path == null) {
			return false;
		}
		try {
			String base = getFilesDir().getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	//Get an alarm sound. Try for an alarm. If none set, try notification, Otherwise, ringtone.
	private Uri getAlarmUri() {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (alert == null) {
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (alert == null) {
				alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		}
		return alert;
	}

	/**
	 * Cancels the alarm scheduled under the item's uid, sets alarm type 1 and saves the item back
	 * to alarmPath; only one branch does anything, since only one item is loaded.
	 */
	private void completeAlarm() {
		AlarmScheduler alarm = new AlarmScheduler(this);

		if(reminder != null) {
			alarm.cancel(reminder.getUid());
			reminder.setAlarmType(1);
			Utils.saveReminder(reminder, alarmPath);
		}
		if(todoList != null) {
			alarm.cancel(todoList.getUid());
			todoList.setAlarmType(1);
			Utils.saveTodoList(todoList, alarmPath);
		}
	}

	/**
	 * Scales the layout on both axes from 0 up to 1.2 and back to 1 over 400 ms, a slight
	 * overshoot; it is made visible before the animation starts so the growth shows.
	 */
	private void animateLayoutIn(RelativeLayout rl) {
		AnimatorSet set = new AnimatorSet();
		set.setDuration(400);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		ArrayList<Animator> list = new ArrayList<Animator>();
		list.add(ObjectAnimator.ofFloat(rl, "ScaleX", new float[] { 0, 1.2f, 1 }));
		list.add(ObjectAnimator.ofFloat(rl, "ScaleY", new float[] { 0, 1.2f, 1 }));
		set.playTogether(list);
		rl.setVisibility(View.VISIBLE);
		set.start();
	}
}
