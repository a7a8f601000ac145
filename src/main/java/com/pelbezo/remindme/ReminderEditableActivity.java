/*
 * Lets the user create a new reminder, or view and then edit an existing one. The reminder and its
 * list position arrive as intent extras; a missing reminder means a new one. The mode field gates
 * every row's listener: mode 2 is read-only, and tapping save there switches to mode 3. Pending
 * edits sit in reminderDate, alarmIndex, selectedType and the phone, email and distance views
 * until saveReminder copies them into the reminder. Saving then writes its file under the app's
 * files directory, updates MainActivity's list, reschedules the alarm and closes the screen.
 */
package com.pelbezo.remindme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbezo.remindme.alarm.AlarmScheduler;
import com.pelbezo.remindme.alarm.DateFormatter;
import com.pelbezo.remindme.model.LabelCount;
import com.pelbezo.remindme.model.Reminder;
import com.pelbezo.remindme.ui.PickerDialogs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReminderEditableActivity extends AppCompatActivity {
    private Reminder reminder = null;
    /**
     * reminderPos stays -1 when no position extra was sent. For a new reminder, selectedType and
     * alarmIndex keep Java's default of 0, so the first type and first alarm choice are used
     * unless the user picks others.
     */
    private int reminderPos = -1, selectedType, alarmIndex;
    /**
     * Holds the due date being edited. It is handed to the date and time pickers and copied back
     * into the reminder on save.
     */
    private Calendar reminderDate;
    /**
     * Loaded once in onCreate. alarmIndex indexes into it, both for the label text and for the
     * dialog's preselected item.
     */
    private String [] alarmChoices;
    /**
     * Keeps a reference to this activity so the anonymous listeners below can pass it where a
     * context is needed, since this inside them means the listener.
     */
    private Activity activity;

    private ImageButton backButton, saveButton;
    private ImageView typeIcon;
    private EditText titleField, noteField;
    private TextView dateView, timeView, alarmTypeView;
    private TextView phoneView, emailView, distanceView;
    private RelativeLayout dateLayout, timeLayout, alarmTypeLayout;
    private RelativeLayout mailLayout, callLayout, runningLayout;
    /**
     * Both arrays have eight slots in the same order as Reminder.ICON_RES_IDS, so a reminder's
     * type index picks its layout, its label and its icon.
     */
    private LinearLayout[] typeLayouts;
    private TextView [] typeLabels;
    // 1 = new reminder, 2 = viewing an existing one, 3 = editing an existing one
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_reminder);
        activity = this;
        alarmChoices = getResources().getStringArray(R.array.alarm_choices);

        // Null when no reminder was put in the intent, which selects the new-reminder path below.
        reminder = (Reminder) getIntent().getSerializableExtra("reminder_obj");
        reminderPos = getIntent().getIntExtra("reminder_pos", -1);
        // Must run before any view field is read, because the branches below write to those views
        // at once.
        bindViews();
        // Pairs each type name with its icon resource, in type-index order. getCount returns the
        // icon id, and the list is only read to set the icon of an existing reminder.
        ArrayList<LabelCount> list = new ArrayList<>();
        list.add(new LabelCount("Default", Reminder.ICON_RES_IDS[0]));
        list.add(new LabelCount("Birthday", Reminder.ICON_RES_IDS[1]));
        list.add(new LabelCount("Call", Reminder.ICON_RES_IDS[2]));
        list.add(new LabelCount("Travel", Reminder.ICON_RES_IDS[3]));
        list.add(new LabelCount("Email", Reminder.ICON_RES_IDS[4]));
        list.add(new LabelCount("Meeting", Reminder.ICON_RES_IDS[5]));
        list.add(new LabelCount("Running", Reminder.ICON_RES_IDS[6]));
        list.add(new LabelCount("Anniversary", Reminder.ICON_RES_IDS[7]));

        if (reminder == null) {
            mode = 1;
            reminder = new Reminder();
            // Fills reminderDate and both date and time labels, so a new reminder always has a due
            // date before the user touches anything.
            initDefaultDateTime();
        } else {
            mode = 2;
            titleField.setText(reminder.getTitle());
            noteField.setText(reminder.getNote());
            String dateStr = DateFormatter.format(reminder.getDueDate(), "dd/MM/yyyy");
            dateView.setText(dateStr);

            String timeStr = DateFormatter.format(reminder.getDueDate(), "HH:mm");
            timeView.setText(timeStr);
            // The stored alarm type must lie within alarmChoices, or the next line throws.
            alarmIndex = reminder.getAlarmType();
            alarmTypeView.setText(alarmChoices[alarmIndex]);
            // Uses the same 0.7 scale as a type tap, so the icon looks the same whether it was
            // loaded or picked.
            typeIcon.setScaleX(0.7F);
            typeIcon.setScaleY(0.7F);
            typeIcon.setImageResource(list.get(reminder.getType()).getCount());
            reminderDate = reminder.getDueDate();
            selectedType = reminder.getType();
        }
        // Runs in both modes, so only the extra row for the reminder's type is visible from the
        // start.
        showFieldsForType(reminder.getType());
        // Colours only this one label. highlightType greys the others once the user picks a
        // different type.
        typeLabels[reminder.getType()].setTextColor(getResources().getColor(R.color.colorPrimary));
        // In view mode the save button shows an edit icon and the text fields are locked. The
        // other rows are not disabled; their listeners check the mode instead.
        if (mode == 2) {
            saveButton.setBackgroundResource(R.drawable.ic_edit_white_large);
            titleField.setEnabled(false);
            noteField.setEnabled(false);
        }
        // Returning false leaves the touch unconsumed, so the click listener below still fires
        // after the tint is applied.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.tintButtonOnTouch(v, event, 0x77000000);
                return false;
            }
        });

        saveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.tintButtonOnTouch(v, event, 0x77000000);
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // In view mode the first tap only unlocks editing and sets mode 3. Only a later tap, in
        // mode 1 or 3, saves.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 2) {
                    saveButton.setBackgroundResource(R.drawable.ic_check_white);
                    titleField.setEnabled(true);
                    noteField.setEnabled(true);
                    mode = 3;
                } else {
                    saveReminder();
                }
            }
        });

        // The date, time and alarm rows ignore taps while in view mode.
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode != 2)
                    PickerDialogs.showDatePicker(activity, reminderDate, dateView);
            }
        });

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode != 2)
                    PickerDialogs.showTimePicker(activity, reminderDate, timeView);
            }
        });

        alarmTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode != 2)
                    showAlarmTypeDialog();
            }
        });

        // When editing, the tap asks for an address. In view mode it sends a mail using the stored
        // address, title and note.
        mailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode != 2)
                    showEmailInputDialog(reminder.getEmail());
                else
                    Utils.sendEmail(reminder.getEmail(), reminder.getTitle(), reminder.getNote());
            }
        });

        // In view mode it dials only when the device reports telephony; otherwise the user gets a
        // vibration and a toast.
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode != 2)
                    showPhoneInputDialog(reminder.getPhoneNumber());
                else {
                    PackageManager pm = getPackageManager();
                    if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                        dialPhone();
                    else
                        Utils.vibrateAndToast(activity,
                                "Device doesn't support phone call");
                }
            }
        });

        // This row opens the distance dialog whatever the mode.
        runningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDistanceInputDialog(reminder.getDistance());
            }
        });

        // The loop copies i into a final local because an anonymous class can only capture
        // effectively final variables. Each listener keeps its own index from 0 to 7.
        for(int i = 0; i < 8; i++) {
            final int index = i;
            typeLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode != 2) {
                        selectedType = index;
                        typeIcon.setScaleX(0.7F);
                        typeIcon.setScaleY(0.7F);
                        typeIcon.setImageResource(Reminder.ICON_RES_IDS[selectedType]);
                        highlightType(selectedType);
                        showFieldsForType(selectedType);
                    }
                }
            });
        }
    }

    /**
     * Also called by saveReminder, so a successful save closes the screen the same way the back
     * button does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * A blank title stops the save with a vibration and toast, and nothing is written. Otherwise
     * it assigns or reuses a file name, copies all pending edits into the reminder, writes it,
     * updates the main list and replaces the alarm.
     */
    private void saveReminder() {
        if (titleField.getText().toString().isEmpty()) {
            Utils.vibrateAndToast(this, "please input title");
        } else {
            // An empty file name means the reminder was never saved. It gets a name built from the
            // current time in the pattern ddMMyyyy_HHmmss, with a reminder_ prefix and a .txt
            // suffix.
            if (reminder.getFileName().isEmpty()) {
                SimpleDateFormat fileNameFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
                String fileName = "reminder_"
                        + fileNameFormat.format(new Date()).replace(" ", "") + ".txt";
                reminder.setFileName(fileName);
            } else {
                // An existing reminder keeps its file name. The old file is deleted first, and the
                // write below recreates it at the same path.
                String dirPath = getFilesDir().getPath();
                File oldFile = new File(dirPath + "/reminders/" + reminder.getFileName());
                oldFile.delete();
            }

            reminder.setTitle(titleField.getText().toString());
            reminder.setNote(noteField.getText().toString());
            reminder.setDueDate(reminderDate);
            reminder.setAlarmType(alarmIndex);
            reminder.setType(selectedType);
            // Only the extra field that matches the chosen type is copied. The reminder's other
            // extra fields keep whatever they held before.
            if (selectedType == 2)
                reminder.setPhoneNumber(phoneView.getText().toString());
            if (selectedType == 4)
                reminder.setEmail(emailView.getText().toString());
            if (selectedType == 6)
                reminder.setDistance(distanceView.getText().toString());
            String fullPath = getFilesDir().getPath() + "/reminders/" + reminder.getFileName();
            Utils.saveReminder(reminder, fullPath);
            // A new reminder is appended to MainActivity's list, while a viewed or edited one
            // replaces the entry at reminderPos.
            if (mode == 1)
                MainActivity.addReminder(reminder);
            else
                MainActivity.updateReminder(reminder, reminderPos);
            AlarmScheduler alarmScheduler = new AlarmScheduler(this);
            // The old alarm for this uid is cancelled before the new one is scheduled, so saving
            // an edit does not leave the previous alarm set.
            alarmScheduler.cancel(reminder.getUid());
            alarmScheduler.schedule(reminder.getAlarmType(), reminder.getUid(),
                    reminder.getDueDate(),fullPath);
            onBackPressed();
        }
    }

    /**
     * The default due date is the next whole hour after one hour from now. For example, 14:37
     * becomes 15:37 and then 15:00. At 23:20, add rolls over to the next day at 00:00.
     */
    private void initDefaultDateTime() {
        reminderDate = Calendar.getInstance();
        reminderDate.add(Calendar.HOUR, 1);
        reminderDate.set(Calendar.MINUTE, 0);
        reminder.setDueDate(reminderDate);
        String dateStr = DateFormatter.format(reminder.getDueDate(), "dd/MM/yyyy");
        dateView.setText(dateStr);

        String timeStr = DateFormatter.format(reminder.getDueDate(), "HH:mm");
        timeView.setText(timeStr);
    }

    /**
     * The current alarmIndex is preselected. Picking an item updates the label and index and
     * closes the dialog at once, with no confirm button.
     */
    private void showAlarmTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose alarm type");
        builder.setSingleChoiceItems(alarmChoices, alarmIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alarmTypeView.setText(alarmChoices[i]);
                alarmIndex = i;
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a full-width dialog from the shared input layout that closes on an outside tap. It
     * shows the current number or a hint when there is none. OK refuses an empty entry and
     * otherwise writes only to phoneView; the reminder itself changes only on save. currentPhone
     * must not be null, because isEmpty is called on it.
     */
    private void showPhoneInputDialog(String currentPhone) {
        View view = LayoutInflater.from(this).inflate(R.layout.input_text_item, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        ImageButton okButton = (ImageButton) dialog.findViewById(R.id.ib_OK);
        final EditText input = (EditText) dialog.findViewById(R.id.et_Content);
        if (currentPhone.isEmpty())
            input.setHint("enter phone number");
        else
            input.setText(currentPhone);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (input.getText().toString().isEmpty())
                    Utils.showCenteredToast(activity,"Please input phone number");
                else {
                    phoneView.setText(input.getText());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Works like the phone dialog, with an email keyboard and a second check through
     * Utils.isValidEmail. A non-empty but invalid address keeps the dialog open with a toast.
     */
    private void showEmailInputDialog(String currentEmail) {
        View view = LayoutInflater.from(this).inflate(R.layout.input_text_item, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        ImageButton okButton = (ImageButton) dialog.findViewById(R.id.ib_OK);
        final EditText input = (EditText) dialog.findViewById(R.id.et_Content);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (currentEmail.isEmpty())
            input.setHint("enter email");
        else
            input.setText(currentEmail);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (input.getText().toString().isEmpty())
                    Utils.showCenteredToast(activity,"Please input email");
                else if (!Utils.isValidEmail(input.getText().toString()))
                    Utils.showCenteredToast(activity,"incorrect email, please fix it.");
                else {
                    emailView.setText(input.getText());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * The distance is typed on a signed numeric keyboard but stays text throughout; it goes to
     * distanceView and is saved as a string.
     */
    private void showDistanceInputDialog(String value) {
        View view = LayoutInflater.from(this).inflate(R.layout.input_text_item, null);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        ImageButton okButton = (ImageButton) dialog.findViewById(R.id.ib_OK);
        final EditText input = (EditText) dialog.findViewById(R.id.et_Content);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        if (value.isEmpty())
            input.setHint("set target distance");
        else
            input.setText(value);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.getText().toString().isEmpty())
                    Utils.showCenteredToast(activity,"Please set target distance");
                else {
                    distanceView.setText(input.getText());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Every view lookup assumes the ids exist in activity_edit_reminder, set by setContentView in
     * onCreate. A missing id leaves a null field that fails on first use.
     */
    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        saveButton = (ImageButton) findViewById(R.id.ib_save);
        typeIcon = (ImageView) findViewById(R.id.iv_edit_type);

        titleField = (EditText) findViewById(R.id.et_Title);
        noteField = (EditText) findViewById(R.id.et_Note);
        dateView = (TextView) findViewById(R.id.tv_EditDate);
        timeView = (TextView) findViewById(R.id.tv_EditTime);
        alarmTypeView = (TextView) findViewById(R.id.tv_EditAlarmType);
        phoneView = (TextView) findViewById(R.id.tvPhoneNumber);
        emailView = (TextView) findViewById(R.id.tvEmailAddress);
        distanceView = (TextView) findViewById(R.id.tv_Distance);

        dateLayout = (RelativeLayout) findViewById(R.id.rl_date);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_time);
        alarmTypeLayout = (RelativeLayout) findViewById(R.id.rl_alarmType);
        mailLayout = (RelativeLayout) findViewById(R.id.rl_Mail);
        callLayout = (RelativeLayout) findViewById(R.id.rl_Call);
        runningLayout = (RelativeLayout) findViewById(R.id.rl_Running);

        // The slot order 0 to 7 must match the type indexes used by showFieldsForType and
        // saveReminder: 2 for call, 4 for email and 6 for running.
        typeLayouts = new LinearLayout[8];
        typeLayouts[0] = (LinearLayout) findViewById(R.id.ll_Default);
        typeLayouts[1] = (LinearLayout) findViewById(R.id.ll_Birthday);
        typeLayouts[2] = (LinearLayout) findViewById(R.id.ll_Call);
        typeLayouts[3] = (LinearLayout) findViewById(R.id.ll_Travel);
        typeLayouts[4] = (LinearLayout) findViewById(R.id.ll_Email);
        typeLayouts[5] = (LinearLayout) findViewById(R.id.ll_Meeting);
        typeLayouts[6] = (LinearLayout) findViewById(R.id.ll_Running);
        typeLayouts[7] = (LinearLayout) findViewById(R.id.ll_Anniversary);

        typeLabels = new TextView[8];
        typeLabels[0] = (TextView) findViewById(R.id.tvDefault);
        typeLabels[1] = (TextView) findViewById(R.id.tvBirthday);
        typeLabels[2] = (TextView) findViewById(R.id.tvCall);
        typeLabels[3] = (TextView) findViewById(R.id.tvTravel);
        typeLabels[4] = (TextView) findViewById(R.id.tvEmail);
        typeLabels[5] = (TextView) findViewById(R.id.tvMeeting);
        typeLabels[6] = (TextView) findViewById(R.id.tvRunning);
        typeLabels[7] = (TextView) findViewById(R.id.tvAnniversary);
    }

    /**
     * Gives the chosen label the primary colour and every other label grey, so exactly one type is
     * shown as selected.
     */
    private void highlightType(int type) {
        for (int i = 0; i < 8; i++)
            if (i == type)
                typeLabels[i].setTextColor(getResources().getColor(R.color.colorPrimary));
            else
                typeLabels[i].setTextColor(getResources().getColor(R.color.grey_800));
    }

    /**
     * Used for every type that has no extra field.
     */
    private void hideOptionalFields() {
        callLayout.setVisibility(View.GONE);
        mailLayout.setVisibility(View.GONE);
        runningLayout.setVisibility(View.GONE);
    }

    /**
     * Each show method makes one extra row visible and hides the other two. It copies the stored
     * value into its view only when that value is non-empty, so otherwise the view keeps its
     * current text.
     */
    private void showPhoneField() {
        callLayout.setVisibility(View.VISIBLE);
        if (!reminder.getPhoneNumber().isEmpty())
            phoneView.setText(reminder.getPhoneNumber());
        mailLayout.setVisibility(View.GONE);
        runningLayout.setVisibility(View.GONE);
    }

    private void showEmailField() {
        callLayout.setVisibility(View.GONE);
        mailLayout.setVisibility(View.VISIBLE);
        if (!reminder.getEmail().isEmpty())
            emailView.setText(reminder.getEmail());
        runningLayout.setVisibility(View.GONE);
    }

    private void showDistanceField() {
        callLayout.setVisibility(View.GONE);
        mailLayout.setVisibility(View.GONE);
        runningLayout.setVisibility(View.VISIBLE);
        if (!reminder.getDistance().isEmpty())
            distanceView.setText(reminder.getDistance());
    }

    // Type indexes: 2 = call, 4 = email, 6 = running
    private void showFieldsForType(int type) {
        // Any type other than 2, 4 or 6, including out-of-range values, hides all three extra
        // rows.
        if (type == 2)
            showPhoneField();
        else if (type == 4)
            showEmailField();
        else if (type == 6)
            showDistanceField();
        else
            hideOptionalFields();
    }

    /**
     * ACTION_DIAL opens the dialer with the stored number filled in but does not place the call,
     * so the user still has to confirm it there.
     */
    private void dialPhone() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+reminder.getPhoneNumber()));
        startActivity(intent);
    }
}
