/*
 * Checks how MainActivity's Important and Done tabs pick rows from the full reminder list and map
 * a tapped row back to its full-list index. Also checks how AlarmScheduler registers each alarm
 * type and cancels by id, read back through ShadowAlarmManager.
 */
package com.pelbezo.remindme;

import static com.pelbezo.remindme.ReminderTest.day;
import static com.pelbezo.remindme.ReminderTest.listOfTab;
import static com.pelbezo.remindme.ReminderTest.save;
import static com.pelbezo.remindme.ReminderTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pelbezo.remindme.alarm.AlarmScheduler;
import com.pelbezo.remindme.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {

    /** The Important (isImportant) and Done (past, Once or None) tabs filter and map rows to full-list indexes. */
    @Test
    public void importantAndDoneTabsFilterAndMapRowsToFullList() {
        // Saved oldest first. The full-list indexes asserted below, 2 for C and 3 for D, follow
        // this due-date order.
        save("A past once", 0, 0, day(-3, 9), false, "");
        save("B past daily", 0, 2, day(-2, 9), true, "");
        save("C past none", 0, 1, day(-1, 9), false, "");
        save("D future once", 0, 0, day(1, 9), true, "");
        MainActivity main = TestApp.startMain();
        RecyclerView important = listOfTab(main, 1);
        assertEquals("B past daily|D future once", titles(important, R.id.tv_Title));
        // Row 1 of the Important tab is D, whose full-list index is 3.
        important.getChildAt(1).performClick();
        Intent intent = TestApp.nextStarted(main);
        assertEquals(3, intent.getIntExtra("reminder_pos", -1));
        assertEquals("D future once", ((Reminder) intent.getSerializableExtra("reminder_obj")).getTitle());
        RecyclerView done = listOfTab(main, 2);
        // B is past but Daily, so Done leaves it out; C with None is kept.
        assertEquals("A past once|C past none", titles(done, R.id.tv_Title));
        done.getChildAt(1).performClick();
        assertEquals(2, TestApp.nextStarted(main).getIntExtra("reminder_pos", -1));
    }

    /** Once rings once at the time, None sets nothing, Daily and Weekly repeat; cancel removes only its id. */
    @Test
    public void alarmTypesScheduleAndCancelById() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmScheduler scheduler = new AlarmScheduler(app);
        Calendar when = day(1, 9);
        for (int type = 0; type < 4; type++) {
            // Ids 10 to 13 pair with types 0 to 3, so each id shows which type produced an alarm.
            scheduler.schedule(type, 10 + type, when, "path" + type);
        }
        // An id with no alarm cancels nothing.
        scheduler.cancel(99);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Id 11, type 1, is absent. Once reports interval 0.
        assertEquals("10 0 path0,12 " + AlarmManager.INTERVAL_DAY + " path2,13 " + 7 * AlarmManager.INTERVAL_DAY
                + " path3", describe(alarms, when));
        // Only id 10 goes; the repeating alarms stay.
        scheduler.cancel(10);
        assertEquals("12 " + AlarmManager.INTERVAL_DAY + " path2,13 " + 7 * AlarmManager.INTERVAL_DAY
                + " path3", describe(alarms, when));
    }

    /**
     * Also asserts that every alarm triggers at when. It sorts the lines so the result does not
     * depend on the shadow's order.
     */
    private static String describe(ShadowAlarmManager alarms, Calendar when) {
        List<String> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(when.getTimeInMillis(), alarm.getTriggerAtMs());
            out.add(shadowOf(alarm.operation).getRequestCode() + " " + alarm.getIntervalMs() + " "
                    + shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarm_path"));
        }
        Collections.sort(out);
        return String.join(",", out);
    }
}
