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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbezo.remindme.alarm.DateFormatter;
import com.pelbezo.remindme.fragments.AllTodoFragment;
import com.pelbezo.remindme.fragments.AllTodoListFragment;
import com.pelbezo.remindme.fragments.CalendarFragment;
import com.pelbezo.remindme.fragments.TodoListFragment;
import com.pelbezo.remindme.model.TodoItem;
import com.pelbezo.remindme.model.TodoList;

import java.io.File;
import java.util.Calendar;
import java.util.List;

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

@RunWith(RobolectricTestRunner.class)
public class TodoListTest {

    private static File dir() {
        // This is the folder MainActivity loads to-do lists from at start.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "todolists");
    }

    private static Calendar inDays(int days) {
        // Counts from the current moment, and Calendar rolls the month or year over as needed.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        return date;
    }

    private static void saveList(String name, Calendar date, boolean important, boolean... itemsDone) {
        TodoList list = new TodoList();
        list.setName(name);
        list.setDate(date);
        // Every list saved here uses alarm type 2, which the edit test expects to survive a
        // rewrite.
        list.setAlarmType(2);
        if (important) {
            // toggleImportant is called once on a fresh list.
            list.toggleImportant();
        }
        // One item per flag, e.g. (true, false) gives two items with one done.
        for (boolean done : itemsDone) {
            TodoItem item = new TodoItem();
            item.setDone(done);
            list.addItem(item);
        }
        list.setFileName("todo_" + name + ".txt");
        dir().mkdirs();
        Utils.saveTodoList(list, new File(dir(), list.getFileName()).getPath());
    }

    private static MainActivity openTodoTabs() {
        MainActivity main = TestApp.startMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_todo, 0);
        TestApp.idle();
        return main;
    }

    private static View page(MainActivity main, Class<? extends Fragment> type) {
        // The tabs live as child fragments of the fragment in frameContent, so pages are looked up
        // there by class.
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.frameContent);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Null when no page of that class exists, for instance one the pager has not created.
        return null;
    }

    private static void selectPage(MainActivity main, int index) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(index);
        TestApp.idle();
    }

    private static RecyclerView rows(MainActivity main, Class<? extends Fragment> type) {
        return page(main, type).findViewById(R.id.todo_list);
    }

    /**
     * The started intent is written to a Parcel and read back, so the Serializable extras reach
     * the editor as copies, as a real delivery gives them.
     */
    private static TodoListEditableActivity editor(MainActivity main, View clicked) {
        clickAndIdle(clicked);
        Parcel parcel = Parcel.obtain();
        shadowOf(main).getNextStartedActivityForResult().intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // setup runs the editor through create, start and resume.
        return Robolectric.buildActivity(TodoListEditableActivity.class, delivered).setup().get();
    }

    private static TodoListEditableActivity newEditor(MainActivity main, String title) {
        // The fab on the All page opens the editor for a new list.
        TodoListEditableActivity editor = editor(main, page(main, AllTodoFragment.class).findViewById(R.id.fab));
        ((EditText) editor.findViewById(R.id.et_Title)).setText(title);
        return editor;
    }

    /**
     * Returns the dialog so callers can check whether it stayed open after a refused input.
     */
    private static Dialog typeIntoDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_Content)).setText(text);
        // ib_OK confirms the dialog.
        clickAndIdle(dialog.findViewById(R.id.ib_OK));
        return dialog;
    }

    private static void clickAndIdle(View view) {
        view.performClick();
        TestApp.idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** The four to-do tabs, and a selected page sets the title and its active icon. */
    @Test
    public void todoTabsShowTitlesAndHighlightTheSelectedPage() {
        MainActivity main = openTodoTabs();
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] names = {"All", "Important", "Done", "Calendar"};
        String[] titles = {main.getString(R.string.tab_todo_all), "Important", "Done", "Calendar"};
        int[] active = {R.drawable.ic_tab_all_active, R.drawable.ic_tab_important_active,
                R.drawable.ic_tab_done_active, R.drawable.ic_tab_calendar_active};
        // Visits the pages out of order and ends on page 0, so every active icon is both set and
        // cleared.
        for (int index : new int[] {3, 1, 2, 0}) {
            selectPage(main, index);
            assertEquals(titles[index], main.getTitle().toString());
            for (int tab = 0; tab < 4; tab++) {
                assertEquals(names[tab], tabs.getTabAt(tab).getText().toString());
                int icon = shadowOf(tabs.getTabAt(tab).getIcon()).getCreatedFromResId();
                // Exactly the selected tab shows its active icon.
                assertEquals(tab == index, icon == active[tab]);
            }
        }
    }

    /** Tasks of a new list are added (empty refused), ticked, edited and deleted. */
    @Test
    public void newTodoListTasksAreAddedTickedEditedAndDeleted() {
        MainActivity main = openTodoTabs();
        TodoListEditableActivity editor = newEditor(main, "Shop");
        ListView tasks = editor.findViewById(R.id.lv_task);
        clickAndIdle(editor.findViewById(R.id.iv_Add));
        // Empty text keeps the dialog open and shows a toast.
        assertTrue(typeIntoDialog("").isShowing());
        assertEquals("Please input content", ShadowToast.getTextOfLatestToast());
        // The same dialog is still the latest one, so "Milk" goes into it and closes it.
        typeIntoDialog("Milk");
        clickAndIdle(editor.findViewById(R.id.iv_Add));
        assertFalse(typeIntoDialog("Bread").isShowing());

        // Row 1 is Bread, the second task added. It is ticked and then renamed to "Oat milk", and
        // row 0 (Milk) is deleted, leaving one done row.
        clickAndIdle(tasks.getChildAt(1).findViewById(R.id.ib_Check));
        clickAndIdle(tasks.getChildAt(1).findViewById(R.id.tv_Name));
        typeIntoDialog("Oat milk");
        clickAndIdle(tasks.getChildAt(0).findViewById(R.id.ib_delete));
        View row = tasks.getChildAt(0);
        assertEquals(1, tasks.getCount());
        assertEquals("Oat milk", text(row, R.id.tv_Name));
        // A done task is marked both by its content description and by the strike-through paint
        // flag.
        assertEquals("Done", row.findViewById(R.id.ib_Check).getContentDescription());
        assertTrue((((TextView) row.findViewById(R.id.tv_Name)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        clickAndIdle(editor.findViewById(R.id.ib_Save));
        // The folder holds only this one file, so index 0 is the list just saved.
        TodoItem saved = MainActivity.readTodoList(dir().listFiles()[0].getPath()).getItems().get(0);
        assertEquals("Oat milk", saved.getTitle());
        assertTrue(saved.isDone());
    }

    /** Picked date, time and alarm type are saved to the file, the list and the alarm. */
    @Test
    public void newTodoListSavesPickedDateTimeAndAlarmTypeAndSchedulesTheAlarm() {
        MainActivity main = openTodoTabs();
        TodoListEditableActivity editor = newEditor(main, "Trip");
        clickAndIdle(editor.findViewById(R.id.ll_Date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so MAY is passed as a constant.
        date.updateDate(2031, Calendar.MAY, 20);
        clickAndIdle(date.getButton(DialogInterface.BUTTON_POSITIVE));
        clickAndIdle(editor.findViewById(R.id.ll_Time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 45);
        clickAndIdle(time.getButton(DialogInterface.BUTTON_POSITIVE));
        clickAndIdle(editor.findViewById(R.id.ll_AlarmType));
        // Item 2 of the alarm-type list is the one shown as "Daily".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Daily", ((TextView) editor.findViewById(R.id.tv_AlarmType)).getText().toString());
        clickAndIdle(editor.findViewById(R.id.ib_Save));

        File[] files = dir().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("todo_.+\\.txt"));
        TodoList saved = MainActivity.readTodoList(files[0].getPath());
        assertEquals("Trip", saved.getName());
        assertEquals("20.05.2031 07:45", DateFormatter.format(saved.getDate(), "dd.MM.yyyy HH:mm"));
        assertEquals(2, saved.getAlarmType());
        assertEquals("Trip", MainActivity.getTodoLists().get(0).getName());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        // The alarm fires at the saved date and repeats daily.
        assertEquals(saved.getDate().getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The PendingIntent opens AlarmReceiverActivity and carries the list's file path as
        // "alarm_path".
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiverActivity.class.getName(), fired.getComponent().getClassName());
        assertEquals(files[0].getPath(), fired.getStringExtra("alarm_path"));
    }

    /** Back with an unsaved title asks to save; Save keeps the list, No drops it. */
    @Test
    public void backWithUnsavedTitleAsksToSave() {
        MainActivity main = openTodoTabs();
        TodoListEditableActivity editor = newEditor(main, "");
        // With an empty title, back closes the editor without asking.
        clickAndIdle(editor.findViewById(R.id.ib_back));
        assertTrue(editor.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());

        editor = newEditor(main, "Draft");
        clickAndIdle(editor.findViewById(R.id.ib_back));
        assertFalse(editor.isFinishing());
        // btCancel discards the draft, so no file is written.
        clickAndIdle(ShadowDialog.getLatestDialog().findViewById(R.id.btCancel));
        assertTrue(editor.isFinishing());
        assertEquals(0, dir().listFiles().length);

        editor = newEditor(main, "Keep");
        clickAndIdle(editor.findViewById(R.id.ib_back));
        // btConfirm saves before closing.
        clickAndIdle(ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm));
        assertTrue(editor.isFinishing());
        assertEquals("Keep", MainActivity.readTodoList(dir().listFiles()[0].getPath()).getName());
        // Only "Keep" was added; the discarded draft never reached the list.
        assertEquals(1, MainActivity.getTodoLists().size());
    }

    /** A list opens read-only; edit and save rewrite its file, keeping the alarm type. */
    @Test
    public void openedTodoListIsReadOnlyUntilEditedThenRewritesItsFile() {
        saveList("Groceries", inDays(1), false, false);
        MainActivity main = openTodoTabs();
        TodoListEditableActivity editor = editor(main, rows(main, AllTodoFragment.class).getChildAt(0));
        EditText name = editor.findViewById(R.id.et_Title);
        assertEquals("Groceries", name.getText().toString());
        // A saved list opens with its fields disabled.
        assertFalse(name.isEnabled());
        // The first Save click only switches to edit mode; the second one writes.
        clickAndIdle(editor.findViewById(R.id.ib_Save));
        assertTrue(name.isEnabled());
        name.setText("Groceries and wine");
        clickAndIdle(editor.findViewById(R.id.ib_Save));

        // The rewrite goes to the same file, so no second file appears.
        assertEquals(1, dir().listFiles().length);
        TodoList saved = MainActivity.readTodoList(new File(dir(), "todo_Groceries.txt").getPath());
        assertEquals("Groceries and wine", saved.getName());
        // Alarm type 2 from saveList is kept through the edit.
        assertEquals(2, saved.getAlarmType());
        assertEquals(1, MainActivity.getTodoLists().size());
        assertEquals("Groceries and wine", MainActivity.getTodoLists().get(0).getName());
    }

    /** Row important toggle is saved; rename refuses empty text; delete drops file and alarm. */
    @Test
    public void todoRowTogglesImportantRenamesAndDeletes() {
        MainActivity main = openTodoTabs();
        TodoListEditableActivity editor = newEditor(main, "Gym");
        clickAndIdle(editor.findViewById(R.id.ib_Save));
        // The editor's result is handed back so that MainActivity refreshes its rows; the alarm
        // was already set by the save.
        shadowOf(main).receiveResult(editor.getIntent(), Activity.RESULT_CANCELED, null);
        TestApp.idle();
        String path = dir().listFiles()[0].getPath();
        assertEquals(1, alarms().size());

        // The star in the row writes the important flag to the file at once.
        clickAndIdle(rows(main, AllTodoFragment.class).getChildAt(0).findViewById(R.id.ib_important));
        assertTrue(MainActivity.readTodoList(path).isImportant());
        selectPage(main, 1);
        // The Important page now lists this one list.
        assertEquals(1, rows(main, TodoListFragment.class).getAdapter().getItemCount());

        // A long click opens the row's menu of rename and delete.
        rows(main, AllTodoFragment.class).getChildAt(0).performLongClick();
        clickAndIdle(ShadowDialog.getLatestDialog().findViewById(R.id.llRename));
        assertTrue(typeIntoDialog("").isShowing());
        assertEquals("Please input content", ShadowToast.getTextOfLatestToast());
        typeIntoDialog("Gym at seven");
        assertEquals("Gym at seven", MainActivity.readTodoList(path).getName());

        rows(main, AllTodoFragment.class).getChildAt(0).performLongClick();
        clickAndIdle(ShadowDialog.getLatestDialog().findViewById(R.id.llDelete));
        // Confirming the delete removes the file, its alarm and the in-memory entry.
        clickAndIdle(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(path).exists());
        assertEquals(0, alarms().size());
        assertEquals(0, MainActivity.getTodoLists().size());
    }

    /** The calendar page lists today's lists, and the next month's after a month change. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void todoCalendarListsTodayThenTheNextMonth() {
        Calendar nextMonth = inDays(0);
        // The same day one month later, so it falls outside the current month's list.
        nextMonth.add(Calendar.MONTH, 1);
        // "Today" has one done and one open item, which gives "2 tasks(finished 1)".
        saveList("Today", inDays(0), false, true, false);
        saveList("Later", nextMonth, false);
        MainActivity main = openTodoTabs();
        selectPage(main, 3);
        View calendar = page(main, CalendarFragment.class);
        ListView events = calendar.findViewById(R.id.lvCalendarEvent);
        assertEquals(1, events.getCount());
        assertEquals("Today", text(events.getChildAt(0), R.id.tvTodoTitle));
        assertEquals("2 tasks(finished 1)", text(events.getChildAt(0), R.id.tvTodoDesc));

        clickAndIdle(calendar.findViewById(R.id.ibNextMonth));
        // The header shows the new month as "MMM yyyy".
        assertEquals(DateFormatter.format(nextMonth, "MMM yyyy"), text(calendar, R.id.tvMonth));
        assertEquals(1, events.getCount());
        assertEquals("Later", text(events.getChildAt(0), R.id.tvTodoTitle));
        // A list with no items reads "0 task".
        assertEquals("0 task", text(events.getChildAt(0), R.id.tvTodoDesc));
    }

    /** Important and Done tabs filter the lists and open the editor at the full-list index. */
    @Test
    public void filteredTabsShowTheirListsAndOpenTheRightOne() {
        // Dates one, two and three days ahead fix the All order as Plain, Starred, Finished.
        saveList("Plain", inDays(1), false, false);
        saveList("Starred", inDays(2), true, false);
        saveList("Finished", inDays(3), false, true);
        MainActivity main = openTodoTabs();
        assertEquals(3, rows(main, AllTodoFragment.class).getAdapter().getItemCount());
        String[] expected = {"Starred", "Finished"};
        for (int tab = 1; tab <= 2; tab++) {
            selectPage(main, tab);
            RecyclerView list = rows(main, tab == 1 ? TodoListFragment.class : AllTodoListFragment.class);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(expected[tab - 1], text(list.getChildAt(0), R.id.tv_todo_title));
            Intent intent = editor(main, list.getChildAt(0)).getIntent();
            assertEquals(tab, intent.getIntExtra("todo_pos", -1));
            assertEquals(expected[tab - 1], ((TodoList) intent.getSerializableExtra("todo_obj")).getName());
        }
    }

    /** Important and Done tabs show the right rows at once after an edit or a delete made there. */
    @Test
    public void filteredTabsShowTheRightRowsAfterAnEditOrADelete() {
        // The first and third reminders pass true, and those two are the rows the Important tab
        // lists.
        ReminderTest.save("Buy train tickets", 0, 1, ReminderTest.day(25, 9), true, "");
        ReminderTest.save("Plan menu", 0, 1, ReminderTest.day(50, 9), false, "");
        ReminderTest.save("Renew insurance", 0, 1, ReminderTest.day(75, 9), true, "");
        saveList("Car service", inDays(2), false, true);
        MainActivity main = TestApp.startMain();
        RecyclerView important = ReminderTest.listOfTab(main, 1);
        // The first Important row is "Buy train tickets", the earlier of the two.
        important.getChildAt(0).performClick();
        ReminderEditableActivity reminderEditor = ReminderTest.openEditor(main);
        // The first save click switches the reminder editor to edit mode.
        clickAndIdle(reminderEditor.findViewById(R.id.ib_save));
        clickAndIdle(reminderEditor.findViewById(R.id.rl_date));
        // Day 100 falls after "Renew insurance" at day 75, so the edited reminder moves behind it.
        Calendar later = ReminderTest.day(100, 9);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(later.get(Calendar.YEAR),
                later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        ReminderTest.clickOk(ShadowDialog.getLatestDialog());
        clickAndIdle(reminderEditor.findViewById(R.id.ib_save));
        shadowOf(main).receiveResult(reminderEditor.getIntent(), Activity.RESULT_OK, null);
        TestApp.idle();
        // The Important tab reorders at once after the result comes back.
        assertEquals("Renew insurance|Buy train tickets", ReminderTest.titles(important, R.id.tv_Title));

        // Deletes the first row, now "Renew insurance".
        important.getChildAt(0).performLongClick();
        clickAndIdle(ShadowDialog.getLatestDialog().findViewById(R.id.llDelete));
        clickAndIdle(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Buy train tickets", ReminderTest.titles(important, R.id.tv_Title));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_todo, 0);
        TestApp.idle();
        // "Car service" is the only list whose item is done, so it is the single row on the Done
        // page.
        selectPage(main, 2);
        RecyclerView done = rows(main, AllTodoListFragment.class);
        TodoListEditableActivity todoEditor = editor(main, done.getChildAt(0));
        // The first Save click enters edit mode; the title is changed and saved on the second.
        clickAndIdle(todoEditor.findViewById(R.id.ib_Save));
        ((EditText) todoEditor.findViewById(R.id.et_Title)).setText("Car service booked");
        clickAndIdle(todoEditor.findViewById(R.id.ib_Save));
        shadowOf(main).receiveResult(todoEditor.getIntent(), Activity.RESULT_OK, null);
        TestApp.idle();
        // The Done tab shows the new name without being reselected.
        assertEquals("Car service booked", text(done.getChildAt(0), R.id.tv_todo_title));
    }
}
