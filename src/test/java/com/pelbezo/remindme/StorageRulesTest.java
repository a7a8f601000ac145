package com.pelbezo.remindme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelbezo.remindme.encoding.Encoder;
import com.pelbezo.remindme.model.Reminder;
import com.pelbezo.remindme.model.TodoItem;
import com.pelbezo.remindme.model.TodoList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    /** Saved reminders and to-do lists load at start sorted by date and are listed. */
    @Test
    public void savedRemindersAndTodoListsLoadSortedAtStart() {
        String[] titles = {"Bank", "Dentist", "Gym", "Vet"};
        String[] names = {"Groceries", "Moving", "Garden", "Taxes"};
        // The app reads these two folders at start, so they are created before the files are
        // written into them.
        new File(files(), "reminders").mkdirs();
        new File(files(), "todolists").mkdirs();
        // Files are written in the order 1, 3, 0, 2, with month 3*i and file number 4-i, so
        // neither write order nor name order matches date order. For example, i=0 is month 0 in
        // reminder_4.txt, last by name but first by date.
        for (int i : new int[] {1, 3, 0, 2}) {
            Utils.saveReminder(reminder(titles[i], 3 * i, 0), files() + "/reminders/reminder_" + (4 - i) + ".txt");
            Utils.saveTodoList(todoList(names[i], 3 * i), files() + "/todolists/todo_" + (4 - i) + ".txt");
        }
        MainActivity main = TestApp.startMain();
        // FragmentPagerAdapter tags page 0 as "android:switcher:<pager id>:0", which finds the All
        // page's list.
        RecyclerView rows = main.getSupportFragmentManager().findFragmentById(R.id.frameContent).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView().findViewById(R.id.reminder_list);
        assertEquals(4, rows.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // The static lists hold the loaded items in ascending date order.
            assertEquals(titles[i], MainActivity.getReminders().get(i).getTitle());
            assertEquals(names[i], MainActivity.getTodoLists().get(i).getName());
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tv_Title)).getText().toString());
        }
    }

    /** A denied storage permission is recorded, a granted one is not. */
    @Test
    public void deniedStoragePermissionIsRecorded() {
        MainActivity main = TestApp.startMain();
        String[] write = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // The preference file is named after the permission string itself.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(write[0], 0);
        main.onRequestPermissionsResult(1, write, new int[] {PackageManager.PERMISSION_GRANTED});
        // A grant leaves no key at all, not a false value.
        assertFalse(prefs.contains("game_permission_denied"));
        main.onRequestPermissionsResult(1, write, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(prefs.getBoolean("game_permission_denied", false));
    }

    /** Base64 round trip for 0-3 bytes and wrapped lines; malformed input is rejected. */
    @Test
    public void encoderRoundTripsAndRejectsMalformedInput() {
        String separator = System.lineSeparator();
        // One byte pads to two '=' signs, and a line separator follows the last line.
        assertEquals("QQ==" + separator, Encoder.encodeToString("A".getBytes()));
        assertEquals("TWFu" + separator, Encoder.encodeToString("Man".getBytes()));
        // 62 bytes encode to 84 characters, more than one 76-character line, so the first
        // separator lands at index 76.
        byte[] longBytes = "Sixty-two bytes cross the seventy-six character line wrap here".getBytes();
        assertEquals(76, Encoder.encodeToString(longBytes).indexOf(separator));
        // Covers empty input, negative byte values, a full three-byte group and the wrapped case.
        for (byte[] data : new byte[][] {{}, {-1}, {0, -128}, {1, 2, 3}, longBytes}) {
            assertArrayEquals(data, Encoder.decode(Encoder.encodeToString(data)));
        }
        // "abc" is not a multiple of four characters, and "ab$d" has a character outside the
        // alphabet.
        assertThrows(IllegalArgumentException.class, () -> Encoder.decode("abc"));
        assertThrows(IllegalArgumentException.class, () -> Encoder.decode("ab$d"));
    }

    /** A saved reminder and a saved to-do list read back with the same content. */
    @Test
    public void savedReminderAndTodoListReadBackUnchanged() {
        Reminder saved = reminder("Call mum", 3, 2);
        saved.setNote("about Sunday");
        saved.setType(2);
        String path = files() + "/saved.txt";
        Utils.saveReminder(saved, path);
        Reminder read = MainActivity.readReminder(path);
        // Fields are gathered into lists so that one assertion compares them all, with dates as
        // milliseconds.
        assertEquals(Arrays.asList("Call mum", "about Sunday", saved.getDueDate().getTime(), 2, 2), Arrays.asList(
                read.getTitle(), read.getNote(), read.getDueDate().getTime(), read.getType(), read.getAlarmType()));

        TodoList list = todoList("Trip", 4);
        Utils.saveTodoList(list, path);
        TodoList back = MainActivity.readTodoList(path);
        List<TodoItem> items = back.getItems();
        assertEquals(Arrays.asList("Trip", list.getDate().getTime(), 2, "tickets", true, "passport", false),
                Arrays.asList(back.getName(), back.getDate().getTime(), items.size(), items.get(0).getTitle(),
                        items.get(0).isDone(), items.get(1).getTitle(), items.get(1).isDone()));
    }

    /** Due strictly before now with alarm type 0 or 1; complete when no item is open. */
    @Test
    public void reminderDueAndTodoCompleteEdges() {
        // "now" is the month-4 date, so month 3 is before it and month 5 is after it.
        Calendar now = reminder("now", 4, 0).getDueDate();
        assertTrue(MainActivity.isReminderDue(reminder("past", 3, 0), now));
        assertTrue(MainActivity.isReminderDue(reminder("past", 3, 1), now));
        // Alarm type 2 is never due, even when its date is in the past.
        assertFalse(MainActivity.isReminderDue(reminder("past", 3, 2), now));
        assertFalse(MainActivity.isReminderDue(reminder("future", 5, 0), now));
        // An equal time is not due: the date must be strictly before now.
        assertFalse(MainActivity.isReminderDue(reminder("same time", 4, 0), now));

        TodoList list = todoList("Trip", 4);
        assertFalse(MainActivity.isTodoComplete(list));
        // Index 1 holds the item still open, so marking it done leaves none open.
        list.setItemDone(1, true);
        assertTrue(MainActivity.isTodoComplete(list));
        // An empty list counts as complete.
        assertTrue(MainActivity.isTodoComplete(new TodoList()));
    }

    /** Sorting keeps equal dates in order; an added reminder leads its equal dates. */
    @Test
    public void sortIsStableAndAddedReminderLeadsItsDate() {
        Reminder first = reminder("first", 4, 0);
        Reminder second = reminder("second", 4, 0);
        Reminder earlier = reminder("earlier", 2, 0);
        // reminders is a static field, so it is replaced directly and shared with later tests in
        // the same run.
        MainActivity.reminders = new ArrayList<>(Arrays.asList(first, second, earlier));
        MainActivity.sortReminders();
        // A stable sort keeps "first" ahead of "second", since their dates are equal.
        assertEquals(Arrays.asList(earlier, first, second), MainActivity.reminders);
        Reminder added = reminder("added", 4, 0);
        // addReminder puts the new reminder before existing ones with an equal date, not after
        // them.
        MainActivity.addReminder(added);
        assertEquals(Arrays.asList(earlier, added, first, second), MainActivity.reminders);
    }

    /** E-mail check, a missing file is read as empty and created, the pcinfo bought flag. */
    @Test
    public void emailCheckMissingFileAndPurchaseFlag() {
        assertTrue(Utils.isValidEmail("a@b.co"));
        // A domain without a dot, a space in the local part and an empty local part are all
        // refused.
        assertFalse(Utils.isValidEmail("a@b"));
        assertFalse(Utils.isValidEmail("a b@c.com"));
        assertFalse(Utils.isValidEmail("@c.com"));
        File missing = new File(files(), "new/deeper/notes.txt");
        // A missing file reads as "" and is created along with its missing parent folders.
        assertEquals("", Utils.readFile(missing.getPath()));
        assertTrue(missing.isFile());

        // Per TestApp, SplashScreen's onCreate hands Utils its activity, which hasPcInfo reads
        // preferences through.
        TestApp.startMain();
        assertFalse(Utils.hasPcInfo());
        Utils.setPreference("remove_ads", 1, "pcinfo");
        assertTrue(Utils.hasPcInfo());
    }

    private static String files() {
        return RuntimeEnvironment.getApplication().getFilesDir().getPath();
    }

    /**
     * month is a zero-based Calendar month, with the 15th at 9:30 as day and time.
     */
    private static Reminder reminder(String title, int month, int alarmType) {
        Reminder reminder = new Reminder();
        reminder.setTitle(title);
        reminder.setDueDate(new GregorianCalendar(2030, month, 15, 9, 30));
        reminder.setAlarmType(alarmType);
        return reminder;
    }

    /**
     * Every list gets two items: "tickets" done and "passport" open.
     */
    private static TodoList todoList(String name, int month) {
        TodoList list = new TodoList();
        list.setName(name);
        list.setDate(new GregorianCalendar(2031, month, 1, 8, 0));
        for (String title : new String[] {"passport", "tickets"}) {
            TodoItem item = new TodoItem();
            item.setTitle(title);
            item.setDone(title.equals("tickets"));
            list.addItem(item);
        }
        return list;
    }
}
