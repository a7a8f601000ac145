/*
 * Supplies list rows for reminders and reuses a recycled row view when one is offered. Each row
 * shows the title and, depending on type, either a date or distance text, or a tappable icon for
 * call (type 2) and mail (type 4) reminders. Tapping that icon tints it through Utils.tintOnTouch
 * and then opens the dialer or an email chooser filled from the reminder.
 */
package com.pelbezo.remindme.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbezo.remindme.R;
import com.pelbezo.remindme.Utils;
import com.pelbezo.remindme.model.Reminder;

import java.util.ArrayList;

public class CalendarAdapter extends ArrayAdapter<Reminder> {

	/**
	 * This is the same list passed to super, so positions here match the ArrayAdapter's count.
	 */
	private ArrayList<Reminder> reminders;
	private Context context;

	public CalendarAdapter(Context context, ArrayList<Reminder> values) {
		super(context, 0, values);
		this.context = context;
		this.reminders = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		if (rowView == null) {

			// A new row is inflated only when no recycled one is offered. Every text, visibility
			// and listener is set again below, because a recycled row still holds the previous
			// reminder's state.
			rowView = LayoutInflater.from(this.context).inflate(R.layout.reminder_item_calendar_event, null);
		}
		final Reminder reminder = reminders.get(position);
		
		TextView textView = (TextView) rowView.findViewById(R.id.tvReminderTitle);
		textView.setText(reminder.getTitle());
		TextView txtDate = (TextView) rowView.findViewById(R.id.tvDate);
		ImageView imgView = (ImageView) rowView.findViewById(R.id.ivAction);
		
		// Type 6 shows getDistance() in the date field. Other types show the date, e.g. "05 Mar".
		if (reminder.getType() == 6) {
			txtDate.setText(reminder.getDistance());
		} else {
			txtDate.setText(reminder.formatDate("dd MMM"));
		}
		// Only types 2 and 4 set an icon. Other types may keep an earlier row's icon, but the
		// block below hides the image for them.
		if (reminder.getType() == 2) {
			imgView.setImageResource(R.drawable.call_small);
		} else if (reminder.getType() == 4) {
			imgView.setImageResource(R.drawable.mail_small);
		}
		
		if (isCallOrMail(reminder)) {
			txtDate.setVisibility(View.GONE);
			imgView.setVisibility(View.VISIBLE);
		} else {
			txtDate.setVisibility(View.VISIBLE);
			imgView.setVisibility(View.GONE);
		}
		
		// Returning false leaves the touch unconsumed, so the click listener below still fires
		// after the tint.
		imgView.setOnTouchListener(new View.OnTouchListener() {
        	
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	Utils.tintOnTouch(v, event);
                return false;
            }
        });
        
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reminder.getType() == 2) {
					// Devices without telephony get a vibration and a toast instead of the dialer.
					if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
						dialNumber(reminder);
					} else {

						// This cast requires the adapter's context to be an Activity.
						Utils.vibrateAndToast((Activity) context, "Device doesn't support phone call");
					}
				} else if (reminder.getType() == 4) {
					sendMail(reminder);
				}
			}
		});
		return rowView;
	}
	
	private boolean isCallOrMail(Reminder reminder) {
		
		int type = reminder.getType();
		if (type == 2 || type == 4) {
			return true;
		}
		return false;
	}
	
	/**
	 * For mail reminders the address comes from getEmail(), the subject from the title and the
	 * body from the note.
	 */
	private void sendMail(Reminder reminder) {
		
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto",reminder.getEmail(), null));
	    intent.putExtra(Intent.EXTRA_EMAIL, reminder.getEmail());
	    intent.putExtra(Intent.EXTRA_SUBJECT, reminder.getTitle());
	    intent.putExtra(Intent.EXTRA_TEXT, reminder.getNote());
	    context.startActivity(Intent.createChooser(intent, "Send email to " + reminder.getEmail()));
	}
	
	/**
	 * ACTION_DIAL only fills the dialer with the number from getPhoneNumber(). It does not place the
	 * call.
	 */
	private void dialNumber(Reminder reminder) {
		
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + reminder.getPhoneNumber()));
		context.startActivity(callIntent);
    }
}
