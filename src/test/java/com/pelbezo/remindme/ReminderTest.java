/*
 * Robolectric tests of MainActivity, ReminderEditableActivity and the calendar tab, driven through
 * real clicks and dialogs. Static helpers write reminder files straight into the reminders folder,
 * open tabs through their pager fragments and read row titles; ReminderRulesTest reuses them. The
 * tests then check the files on disk, the scheduled alarms and the intents started for calls and
 * mail.
 */
package com.pelbezo.remindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.pelbezo.remindme.alarm.AlarmScheduler;
import com.pelbezo.remindme.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * The folder where save writes reminder files and where the tests count them.
     */
    static File reminderDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "reminders");
    }

    /**
     * Moves the current moment by whole days and sets the hour, keeping the current minutes and
     * seconds. day(-2, 9) is two days back at 9 o'clock plus the current minutes.
     */
    static Calendar day(int daysFromNow, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysFromNow);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar;
    }

    /**
     * Writes a reminder file directly, without the editor. The contact becomes the phone number
     * only for type 2 and the e-mail only for type 4. The file name swaps spaces for underscores,
     * so "Buy milk" becomes reminder_Buy_milk.txt, and two titles that differ only there map to
     * one file.
     */
    static File save(String title, int type, int alarmType, Calendar due, boolean important, String contact) {
        Reminder reminder = new Reminder();
        reminder.setTitle(title);
        reminder.setType(type);
        reminder.setAlarmType(alarmType);
        reminder.setDueDate(due);
        reminder.setPhoneNumber(type == 2 ? contact : "");
        reminder.setEmail(type == 4 ? contact : "");
        if (important) {
            reminder.toggleImportant();
        }
        reminder.setFileName("reminder_" + title.replace(' ', '_') + ".txt");
        // Called on every save, so the first save in a test also creates the folder.
        reminderDir().mkdirs();
        File file = new File(reminderDir(), reminder.getFileName());
        Utils.saveReminder(reminder, file.getPath());
        return file;
    }

    /**
     * Asserts that the last started activity is the editor, then builds the editor from that exact
     * intent so its extras arrive.
     */
    static ReminderEditableActivity openEditor(MainActivity main) {
        Intent intent = TestApp.nextStarted(main);
        assertEquals(ReminderEditableActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReminderEditableActivity.class, intent).setup().get();
    }

    static View showTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        TestApp.idle();
        Fragment pages = main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so the tab's
        // fragment is found in the child manager of the fragment that hosts the pager.
        String tag = "android:switcher:" + R.id.view_pager + ":" + position;
        return pages.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    static RecyclerView listOfTab(MainActivity main, int position) {
        return showTab(main, position).findViewById(R.id.reminder_list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads only the child views the list currently holds, not the adapter's whole data, and joins
     * their texts with |.
     */
    static String titles(ViewGroup list, int id) {
        List<String> titles = new ArrayList<>();
        for (int row = 0; row < list.getChildCount(); row++) {
            titles.add(text(list.getChildAt(row), id));
        }
        return String.join("|", titles);
    }

    /**
     * The picker dialogs are platform AlertDialogs. Clicking positive delivers the pick, and
     * idling runs what the listener posted.
     */
    static void clickOk(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    private static void returnFromEditor(MainActivity main, ReminderEditableActivity editor) {
        assertTrue(editor.isFinishing());
        // Hands main RESULT_CANCELED with no data for the editor's intent, then idles so any
        // refresh it triggers is drawn.
        shadowOf(main).receiveResult(editor.getIntent(), Activity.RESULT_CANCELED, null);
        TestApp.idle();
    }

    /** An untitled reminder is refused; a titled call reminder is saved, listed and scheduled. */
    @Test
    public void newReminderIsSavedListedAndScheduled() {
        MainActivity main = TestApp.startMain();
        // Tab 0 lists every reminder.
        RecyclerView list = listOfTab(main, 0);
        ((View) list.getParent()).findViewById(R.id.fab).performClick();
        ReminderEditableActivity editor = openEditor(main);
        View screen = editor.getWindow().getDecorView();
        editor.findViewById(R.id.ib_save).performClick();
        assertEquals("please input title", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
        assertEquals(0, reminderDir().list().length);

        ((EditText) editor.findViewById(R.id.et_Title)).setText("Call mum");
        ((EditText) editor.findViewById(R.id.et_Note)).setText("on Sunday");
        // Choosing the call type shows the phone row, and tapping that row opens an input dialog
        // for the number.
        editor.findViewById(R.id.ll_Call).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_Call).getVisibility());
        editor.findViewById(R.id.rl_Call).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_Content)).setText("5551234");
        input.findViewById(R.id.ib_OK).performClick();
        assertEquals("5551234", text(screen, R.id.tvPhoneNumber));
        // Next year keeps the due date in the future, whatever today is.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        editor.findViewById(R.id.rl_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, Calendar.MARCH, 14);
        clickOk(ShadowDialog.getLatestDialog());
        editor.findViewById(R.id.rl_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 5);
        clickOk(ShadowDialog.getLatestDialog());
        assertEquals("14/03/" + year, text(screen, R.id.tv_EditDate));
        assertEquals("07:05", text(screen, R.id.tv_EditTime));
        editor.findViewById(R.id.rl_alarmType).performClick();
        // Item 2 of the alarm choices is Daily, the same index that AlarmScheduler repeats every
        // INTERVAL_DAY.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Daily", text(screen, R.id.tv_EditAlarmType));

        editor.findViewById(R.id.ib_save).performClick();
        returnFromEditor(main, editor);
        File file = reminderDir().listFiles()[0];
        Reminder saved = MainActivity.readReminder(file.getPath());
        // Type 2 is the call type, and alarm type 2 is Daily.
        assertEquals("Call mum|on Sunday|2|5551234|2", saved.getTitle() + "|" + saved.getNote() + "|"
                + saved.getType() + "|" + saved.getPhoneNumber() + "|" + saved.getAlarmType());
        // Date and time came from separate dialogs but end up in one due date.
        assertEquals(year + "-03-14 07:05", saved.formatDate("yyyy-MM-dd HH:mm"));
        assertEquals(1, MainActivity.getReminders().size());
        assertEquals("Call mum", titles(list, R.id.tv_Title));
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm fires at the due date, repeats daily and opens the receiver with the saved
        // file's path.
        assertEquals(saved.getDueDate().getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiverActivity.class.getName(), alarmIntent.getComponent().getClassName());
        assertEquals(file.getPath(), alarmIntent.getStringExtra("alarm_path"));
    }

    /** A row opens read-only; call and e-mail rows act; edit then save rewrites the same file. */
    @Test
    public void openedReminderActsAndIsEditedInPlace() {
        // The call reminder is due tomorrow and the mail reminder in two days, so they are rows 0
        // and 1.
        File file = save("Call Bob", 2, 3, day(1, 9), false, "5550101");
        save("Mail Ann", 4, 1, day(2, 9), false, "ann@example.com");
        MainActivity main = TestApp.startMain();
        // Telephony is reported as present before any row is tapped.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        RecyclerView list = listOfTab(main, 0);
        list.getChildAt(1).performClick();
        ReminderEditableActivity editor = openEditor(main);
        editor.findViewById(R.id.rl_Mail).performClick();
        // Mail goes through a chooser, and the e-mail intent is its EXTRA_INTENT.
        Intent chooser = TestApp.nextStarted(editor);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto ann@example.com", email.getScheme() + " " + email.getData().getSchemeSpecificPart());
        assertEquals("Mail Ann", email.getStringExtra(Intent.EXTRA_SUBJECT));

        list.getChildAt(0).performClick();
        editor = openEditor(main);
        editor.findViewById(R.id.rl_Call).performClick();
        Intent dial = TestApp.nextStarted(editor);
        assertEquals(Intent.ACTION_DIAL + " tel:5550101", dial.getAction() + " " + dial.getData());
        EditText title = editor.findViewById(R.id.et_Title);
        assertEquals("Call Bob", title.getText().toString());
        // The opened reminder is read-only. The first save press only enables editing; the second
        // one saves.
        assertFalse(title.isEnabled());
        editor.findViewById(R.id.ib_save).performClick();
        assertTrue(title.isEnabled());
        title.setText("Call Bob back");
        editor.findViewById(R.id.ib_save).performClick();
        returnFromEditor(main, editor);
        // Still two files, so the edit rewrote the call reminder's file instead of adding one.
        assertEquals(2, reminderDir().list().length);
        Reminder saved = MainActivity.readReminder(file.getPath());
        assertEquals("Call Bob back|2|3", saved.getTitle() + "|" + saved.getType() + "|" + saved.getAlarmType());
        assertEquals(2, MainActivity.getReminders().size());
        assertEquals("Call Bob back|Mail Ann", titles(list, R.id.tv_Title));
    }

    /** The important button saves the flag, swaps the icon and lists the row in the Important tab. */
    @Test
    public void importantButtonSavesFlagAndFillsImportantTab() {
        File file = save("Pay rent", 0, 1, day(3, 9), false, "");
        MainActivity main = TestApp.startMain();
        RecyclerView list = listOfTab(main, 0);
        // Toggled straight from the list row, without opening the editor.
        list.getChildAt(0).findViewById(R.id.ib_important).performClick();
        TestApp.idle();

        assertTrue(MainActivity.readReminder(file.getPath()).isImportant());
        ImageButton icon = list.getChildAt(0).findViewById(R.id.ib_important);
        assertEquals(R.drawable.ic_priority_high_active, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The Important tab now lists the flagged reminder.
        assertEquals("Pay rent", titles(listOfTab(main, 1), R.id.tv_Title));
    }

    /** Long press renames (an empty name refused) and deletes after confirming, with file and alarm. */
    @Test
    public void longPressRenamesAndDeletesReminder() {
        File file = save("Buy milk", 0, 0, day(1, 9), false, "");
        save("Walk dog", 0, 0, day(2, 9), false, "");
        MainActivity main = TestApp.startMain();
        // The first listed reminder's uid serves as the alarm id, so the delete below can be
        // checked to cancel that same id.
        int uid = MainActivity.getReminders().get(0).getUid();
        new AlarmScheduler(main).schedule(0, uid, day(1, 9), file.getPath());
        RecyclerView list = listOfTab(main, 0);
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llRename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.et_Content);
        assertEquals("Buy milk", name.getText().toString());
        // An empty name is refused with a toast, and the file keeps its old title.
        name.setText("");
        rename.findViewById(R.id.ib_OK).performClick();
        assertEquals("Please input content", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("Buy milk", MainActivity.readReminder(file.getPath()).getTitle());
        name.setText("Buy oat milk");
        rename.findViewById(R.id.ib_OK).performClick();
        TestApp.idle();
        assertEquals("Buy oat milk", MainActivity.readReminder(file.getPath()).getTitle());
        assertEquals("Buy oat milk", text(list.getChildAt(0), R.id.tv_Title));

        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(file.exists());
        // Deleting also cancelled the alarm scheduled under the uid.
        assertTrue(shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertEquals("Walk dog", titles(list, R.id.tv_Title));
        // The row left moved up, so it opens the editor at its new index.
        list.getChildAt(0).performClick();
        assertEquals(0, TestApp.nextStarted(main).getIntExtra("reminder_pos", -1));
    }

    /** The Done tab lists a past Once reminder but not a past Daily one. */
    @Test
    public void doneTabListsPastOnceReminderOnly() {
        // Both are past. Once counts as done, while Daily keeps repeating.
        save("Old once", 0, 0, day(-2, 9), false, "");
        save("Old daily", 0, 2, day(-1, 9), false, "");
        ViewGroup done = listOfTab(TestApp.startMain(), 2);
        assertEquals("Old once", titles(done, R.id.tv_Title));
    }

    /** The calendar lists today's, a tapped day's and next month's reminders; its icons dial and mail. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void calendarListsByDayAndMonthAndActsOnIcons() {
        // Due today at 10 and 11, so both appear in today's list in time order.
        save("Call Bob", 2, 1, day(0, 10), false, "5550101");
        save("Mail Ann", 4, 1, day(0, 11), false, "ann@example.com");
        Calendar otherDay = day(0, 9);
        // A day of this month other than today: the 1st, or the 2nd when today is the 1st.
        otherDay.set(Calendar.DAY_OF_MONTH, otherDay.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        save("Gym", 0, 1, otherDay, false, "");
        Calendar nextMonth = day(0, 9);
        // The first day of next month, whatever today's date.
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        nextMonth.add(Calendar.MONTH, 1);
        save("Trip", 3, 1, nextMonth, false, "");
        MainActivity main = TestApp.startMain();
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        View page = showTab(main, 3);
        ListView events = page.findViewById(R.id.lvCalendarEvent);
        // The calendar tab opens on today's reminders.
        assertEquals("Call Bob|Mail Ann", titles(events, R.id.tvReminderTitle));
        events.getChildAt(0).findViewById(R.id.ivAction).performClick();
        Intent dial = TestApp.nextStarted(main);
        assertEquals(Intent.ACTION_DIAL + " tel:5550101", dial.getAction() + " " + dial.getData());
        events.getChildAt(1).findViewById(R.id.ivAction).performClick();
        Intent email = TestApp.nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto ann@example.com", email.getScheme() + " " + email.getData().getSchemeSpecificPart());

        // Drawn first as on screen: the view maps taps to days with sizes set while drawing.
        CompactCalendarView calendar = page.findViewById(R.id.ccvCalendar);
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = (Calendar) otherDay.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index in a Monday-first grid: the 1st's offset plus the day minus one. If the 1st
        // is a Sunday, (1 - 2 + 7) % 7 = 6, so the 2nd falls in cell 7, which is row 1, column 0.
        int cell = (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7 + otherDay.get(Calendar.DAY_OF_MONTH) - 1;
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7;
        // One row is added for the weekday header, and the 0.5 centres the tap inside the cell.
        float y = (cell / 7 + 1.5f) * calendar.getHeightPerDay();
        // A down and an up 50 ms apart at the same point make a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle();
        // Only the reminder on the tapped day is listed.
        assertEquals("Gym", titles(events, R.id.tvReminderTitle));

        // Going to the next month changes the label and lists only that month's reminder.
        page.findViewById(R.id.ibNextMonth).performClick();
        TestApp.idle();
        assertEquals(new SimpleDateFormat("MMM yyyy").format(nextMonth.getTime()), text(page, R.id.tvMonth));
        assertEquals("Trip", titles(events, R.id.tvReminderTitle));
    }
}
