/*
 * Backs one RecyclerView tab over a shared reminder list and turns each adapter position into a
 * source index through the index lists that refreshIndices rebuilds. Binding fills a row and
 * installs a listener. A tap opens ReminderEditableActivity through the fragment, a long press
 * opens a delete/rename menu, and the important button toggles the flag and rewrites that
 * reminder's file. Any change to the list or to a reminder's important flag must be followed by
 * refreshIndices and notifyDataSetChanged, or counts and positions point at the wrong reminders.
 */
package com.pelbezo.remindme.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelbezo.remindme.MainActivity;
import com.pelbezo.remindme.R;
import com.pelbezo.remindme.ReminderEditableActivity;
import com.pelbezo.remindme.Utils;
import com.pelbezo.remindme.alarm.AlarmScheduler;
import com.pelbezo.remindme.alarm.DateFormatter;
import com.pelbezo.remindme.model.Reminder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists reminders for one tab. filterType 0 shows every reminder, 1 the important ones, 2 those
 * MainActivity.isReminderDue reports due, and any other value the full list.
 */
public class ReminderAdapter extends RecyclerView.Adapter<ReminderViewHolder> {

	/**
	 * This is the caller's own list object; the indices in importantIndices and doneIndices point
	 * into it.
	 */
	private ArrayList<Reminder> reminders;
	private Activity activity;
	/**
	 * Labels indexed by Reminder.getAlarmType().
	 */
	private String[] alarmChoices;

	private Fragment fragment = null;
	private int filterType = 0;

	/**
	 * Source indices of important reminders, in list order. For example, if reminders 0 and 2 are
	 * important it holds [0, 2], and filter 1 maps position 1 to index 2.
	 */
	private ArrayList<Integer> importantIndices;
	/**
	 * Source indices that were due when refreshIndices last ran; the set does not change on its
	 * own as time passes.
	 */
	private ArrayList<Integer> doneIndices;
	
	@Override
	public void onBindViewHolder(ReminderViewHolder holder, int position) {
		bindReminder(holder, position);
	}

	@Override
	public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createReminderHolder(parent, viewType);
	}

	public ReminderAdapter(Activity activity,
			ArrayList<Reminder> data,
			int filterType, Fragment fragment) {
		super();
		this.activity = activity;
		this.reminders = data;
		alarmChoices = activity.getResources().getStringArray(R.array.alarm_choices);
		this.filterType = filterType;
		this.fragment = fragment;
		// Builds the index lists here because getItemCount and toSourceIndex read them before any
		// later refresh.
		refreshIndices();
	}

	public ReminderViewHolder createReminderHolder(ViewGroup parent, int viewType) {

		LayoutInflater inflater = LayoutInflater.from(activity);
		View itemView = inflater.inflate(R.layout.reminder_row_layout, parent, false);
		ReminderViewHolder holder = new ReminderViewHolder(itemView, filterType);
		return holder;

	}

	public void bindReminder(final ReminderViewHolder holder, int pos) {

		// iPos is the source index at bind time and is captured for the tap handler.
		final int iPos = toSourceIndex(pos);
		final Reminder reminder = reminders.get(iPos);
		
		holder.titleView.setText(reminder.getTitle());
		holder.timeView.setText(DateFormatter.format(reminder.getDueDate(), "HH:mm"));
		// Type and alarm type are used directly as array indexes, so they must fall within
		// ICON_RES_IDS and alarmChoices.
		holder.typeIcon.setImageResource(Reminder.ICON_RES_IDS[reminder.getType()]);
		holder.typeView.setText(reminder.getTypeName());
		holder.importantButton.setImageResource(reminder.isImportant() ? R.drawable.ic_priority_high_active : R.drawable.ic_priority_high_grey);
		holder.descView.setText(reminder.getNote());
		holder.alarmTypeView.setText(alarmChoices[reminder.getAlarmType()]);
		holder.dateView.setText(DateFormatter.format(reminder.getDueDate(), "dd/MM/yyyy"));
		
		holder.setListener(new ItemClickListener() {

			@Override
			public void onItemClick(View v, int adapterPosition, boolean isLongPress) {
				if (isLongPress) {
					showItemMenu(adapterPosition);
				} else {
					// The request code follows the tab: filter 1 gives 2, filter 2 gives 3, filter
					// 3 gives 4, and 0 or any other value gives 1, so each tab's edit carries its
					// own code.
					int reqCode = (filterType == 1 ? 2
							: (filterType == 2 ? 3 : (filterType == 3 ? 4 : 1)));
					Intent intent = new Intent(activity, ReminderEditableActivity.class);
					intent.putExtra("reminder_obj", reminder);
					intent.putExtra("reminder_pos", iPos);
					
					// Starting from the fragment rather than the activity sends the result back to
					// that fragment; fragment must not be null here.
					fragment.startActivityForResult(intent, reqCode);
				}
			}

			@Override
			public void onItemAction(View v, int adapterPosition) {
				// The icon is chosen from the state before the toggle, so it shows the new state.
				// On the important tab, clearing the flag removes the row once refreshIndices and
				// notifyDataSetChanged run.
				if (reminder.isImportant()) {
					holder.importantButton.setImageResource(R.drawable.ic_priority_high_grey);
				} else {
					holder.importantButton.setImageResource(R.drawable.ic_priority_high_active);
				}
				reminders.get(toSourceIndex(adapterPosition)).toggleImportant();
				updateReminderFile(toSourceIndex(adapterPosition));
				refreshIndices();
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		// Uses the same filterType mapping as toSourceIndex; filter 3 counts the whole list.
		return filterType == 0 ? reminders.size() : (filterType == 1 ? importantIndices.size() : (filterType == 2 ? doneIndices.size() : reminders.size()));
	}
	
	/**
	 * pos is a source index, not an adapter position. Removing an item shifts every later index
	 * down by one, which is why the index lists are rebuilt.
	 */
	public void removeReminder(int pos) {
		reminders.remove(pos);

		refreshIndices();
		notifyDataSetChanged();
	}
	
	private void showItemMenu(int pos) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.item_popup_menu, null);
		
		// The source index is captured when the menu opens and is shared by the delete and rename
		// actions.
		final int delPos = toSourceIndex(pos);
		final Dialog dialog = new Dialog(activity);

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		LinearLayout llExit = (LinearLayout) dialog.findViewById(R.id.llExit);
		LinearLayout llDelete = (LinearLayout) dialog
				.findViewById(R.id.llDelete);
		LinearLayout llRename = (LinearLayout) dialog
				.findViewById(R.id.llRename);

		llDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("Do you want to delete item " + reminders.get(delPos).getTitle() + " ?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {

								// deleteReminder reads the reminder at delPos, so it must run
								// before removeReminder takes that reminder out of the list.
								deleteReminder(delPos);
								removeReminder(delPos);

								dialogInterface.dismiss();
								dialog.dismiss();

							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

		llExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		llRename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String reminderTitle = reminders.get(delPos).getTitle();
				showRenameDialog(delPos, reminderTitle);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Cancels the reminder's alarm by uid and deletes its file at filesDir/reminders/<file name>.
	 */
	private void deleteReminder(int pos) {

		Reminder reminder = reminders.get(pos);
		
		// Remove alarm
		AlarmScheduler alarm = new AlarmScheduler(activity);
		alarm.cancel(reminder.getUid());
		
		String path = activity.getFilesDir().getPath();
		new File(path + "/reminders/" + reminder.getFileName()).delete();
	}
	
	/**
	 * Rewrites the reminder's file at filesDir/reminders/<file name> with its current state.
	 */
	private void updateReminderFile(int pos) {
		
		Reminder reminder = reminders.get(pos);
		String path = activity.getFilesDir().getPath();
		// The old file is removed before saving, so only the fresh encoding remains under that
		// name.
		new File(path + "/reminders/" + reminder.getFileName()).delete();
		Utils.saveReminder(reminder, path + "/reminders/" + reminder.getFileName());
	}
	
	private void showRenameDialog(final int pos, String text) {

		View view = LayoutInflater.from(activity).inflate(
				R.layout.input_text_item, null);

		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);

		ImageButton okButton = (ImageButton) dialog.findViewById(R.id.ib_OK);
		final EditText content = (EditText) dialog.findViewById(R.id.et_Content);

		content.setText(text);
		
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a completely empty field is refused, and the dialog then stays open; a
				// title of only spaces is accepted.
				if (content.getText().toString().isEmpty()) {

					Utils.showCenteredToast(activity, "Please input content");

				} else {

					applyRename(pos, content.getText().toString());
					dialog.dismiss();
				}

			}
		});

		dialog.show();
	}
	
	private void applyRename(final int pos, String reminderTitle) {

		Reminder reminder = reminders.get(pos);
		String path = activity.getFilesDir().getPath();
		new File(path + "/reminders/" + reminder.getFileName()).delete();
		reminders.get(pos).setTitle(reminderTitle);
		reminder.setTitle(reminderTitle);
		Utils.saveReminder(reminder, path + "/reminders/" + reminder.getFileName());
		
		// A title change does not move any reminder between the index lists, so no refreshIndices
		// is needed before redrawing.
		notifyDataSetChanged();
	}

	public void refreshIndices() {
		
		// The lists are created on the first call and are cleared and reused after that.
		if (importantIndices == null) {
			importantIndices = new ArrayList<Integer>();
		} else {
			importantIndices.clear();
		}
		
		if (doneIndices == null) {
			doneIndices = new ArrayList<Integer>();
		} else {
			doneIndices.clear();
		}
		
		for (int i = 0; i < reminders.size(); i++) {
			Reminder reminder = reminders.get(i);
			if (reminder.isImportant()) {
				importantIndices.add(i);
			}
			
			// Each reminder is checked against the current time as it is read during this loop.
			if (MainActivity.isReminderDue(reminder, Calendar.getInstance())) {
				doneIndices.add(i);
			}
		}
	}
	
	/**
	 * Filters 1 and 2 look the position up in their index list, and any other filter uses the
	 * position as the index. A position past the end of the index list throws
	 * IndexOutOfBoundsException.
	 */
	private int toSourceIndex(int pos) {
		if (filterType == 1) {
			return importantIndices.get(pos);
		}
		else if (filterType == 2) {
			return doneIndices.get(pos);
		}
		
		return pos;
	}
}
