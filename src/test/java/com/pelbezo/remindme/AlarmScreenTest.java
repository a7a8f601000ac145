/*
 * Robolectric tests of the alarm screen. Each test saves a reminder through MainActivity and the
 * editor, takes the intent held by the PendingIntent that AlarmManager received, and builds
 * AlarmReceiverActivity from it. Shadow media players record every player the screen creates, so
 * the tests can check that a player starts, is released or is never made. The main looper's clock
 * is advanced to reveal the buttons, which react to a bare touch-down.
 */
package com.pelbezo.remindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
    /**
     * Filled by the create listener in creation order; index 0 is the first screen's player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final DataSource alarmSound =
            DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));

    @Before
    public void prepareAlarmSound() {
        // Registers the default alarm ringtone as a 60,000 ms clip with no preparation delay, so
        // setDataSource on it succeeds.
        ShadowMediaPlayer.addMediaInfo(alarmSound, new ShadowMediaPlayer.MediaInfo(60000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // As on a phone, a call on a released player throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    /** The fired alarm shows title, time and date, ripples, rings, then snooze closes it. */
    @Test
    public void firedAlarmShowsReminderRipplesRingsAndSnoozeCloses() {
        Intent fired = saveReminderAndTakeFiredIntent("Dentist");
        // Frames now run only as the clock advances, so the ripple can be watched.
        ShadowChoreographer.setPaused(true);
        // Taken before setup. The view may show this time or the time just after setup, so a
        // minute that turns during setup still passes.
        Date before = new Date();
        AlarmReceiverActivity screen =
                Robolectric.buildActivity(AlarmReceiverActivity.class, fired).setup().get();
        assertEquals("Dentist", ((TextView) screen.findViewById(R.id.tvAlarmTitle)).getText().toString());
        assertShowsNow("HH:mm", before, screen.findViewById(R.id.tvCurrentTime));
        assertShowsNow("EEEE, d MMM yyyy", before, screen.findViewById(R.id.tvCurrentDate));
        // Exactly one player exists, so opening the screen made one and nothing else did.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        View ripple = screen.findViewById(R.id.content);
        View snooze = screen.findViewById(R.id.rlSnooze);
        shadowOf(ripple).clearWasInvalidated();
        // With frames paused, 100 ms of looper time lets the animator run its frames; an
        // invalidation proves the ripple is moving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(ripple).wasInvalidated());
        // Snooze is still hidden after 100 ms, so the buttons appear only after a delay.
        assertEquals(View.INVISIBLE, snooze.getVisibility());

        // About 3.1 s after setup, both snooze and done are visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, snooze.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlAlarmDone).getVisibility());
        // A touch-down alone closes the screen and releases the player, moving it to END.
        touch(snooze);
        assertTrue(screen.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // A sound that can't be loaded leaves the screen silent, and its pause still closes it.
        ShadowMediaPlayer.addException(alarmSound, new IOException("no sound"));
        ActivityController<AlarmReceiverActivity> silent =
                Robolectric.buildActivity(AlarmReceiverActivity.class, fired).setup();
        assertEquals("Dentist", ((TextView) silent.get().findViewById(R.id.tvAlarmTitle)).getText().toString());
        // Pausing the silent screen must still finish it, even though no sound ever started.
        silent.pause();
        assertTrue(silent.get().isFinishing());
    }

    /** Done cancels the alarm and saves alarm type 1 to the file it was read from. */
    @Test
    public void doneCancelsAlarmAndSavesAlarmTypeOne() {
        Intent fired = saveReminderAndTakeFiredIntent("Pay rent");
        // The same file the saved reminder was written to; the checks below read it back.
        String path = fired.getStringExtra("alarm_path");
        AlarmReceiverActivity screen =
                Robolectric.buildActivity(AlarmReceiverActivity.class, fired).setup().get();
        // Four seconds let the buttons appear before done is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        touch(screen.findViewById(R.id.rlAlarmDone));
        assertTrue(screen.isFinishing());
        // No alarm remains, so done cancelled the one that the save had scheduled.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        // The file named by the fired intent now holds alarm type 1, the None index, and keeps its
        // title.
        assertEquals(1, MainActivity.readReminder(path).getAlarmType());
        assertEquals("Pay rent", MainActivity.readReminder(path).getTitle());
    }

    /** A reminder file outside the files folder (cache, "../", "files2") is not read. */
    @Test
    public void pathOutsideFilesFolderIsNotRead() throws Exception {
        File saved = new File(saveReminderAndTakeFiredIntent("Secret").getStringExtra("alarm_path"));
        File inCache = new File(app.getCacheDir(), saved.getName());
        // files2 shares its leading text with the files folder's path, so it checks that
        // containment is judged by whole folders, not by a string prefix.
        File inSibling = new File(app.getFilesDir().getPath() + "2", saved.getName());
        inSibling.getParentFile().mkdirs();
        Files.copy(saved.toPath(), inCache.toPath());
        Files.copy(saved.toPath(), inSibling.toPath());
        // Starts inside the reminders folder but climbs out to cache through two .. segments.
        String escaping = app.getFilesDir() + "/reminders/../../cache/" + saved.getName();
        for (String path : new String[] {inCache.getPath(), escaping, inSibling.getPath()}) {
            Intent intent = new Intent(app, AlarmReceiverActivity.class).putExtra("alarm_path", path);
            AlarmReceiverActivity screen =
                    Robolectric.buildActivity(AlarmReceiverActivity.class, intent).setup().get();
            // Each path must finish the screen before its views exist, so the title view is
            // absent.
            assertTrue(path, screen.isFinishing());
            assertNull(path, screen.findViewById(R.id.tvAlarmTitle));
        }
        // No player was made for any of the three paths.
        assertTrue(players.isEmpty());
    }

    /**
     * Drives the real save flow: the add button opens the editor, a title is typed and save
     * schedules the alarm.
     */
    private Intent saveReminderAndTakeFiredIntent(String title) {
        MainActivity main = TestApp.startMain();
        TestApp.shownView(main.getWindow().getDecorView(), R.id.fab).performClick();
        ReminderEditableActivity editor = Robolectric.buildActivity(ReminderEditableActivity.class,
                TestApp.nextStarted(main)).setup().get();
        ((EditText) editor.findViewById(R.id.et_Title)).setText(title);
        editor.findViewById(R.id.ib_save).performClick();
        TestApp.idle();
        // The intent inside the scheduled PendingIntent is what AlarmManager would fire, including
        // alarm_path.
        return shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
    }

    private static void assertShowsNow(String pattern, Date before, TextView view) {
        String shown = view.getText().toString();
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // The shown text is the failure message.
        assertTrue(shown, shown.equals(format.format(before)) || shown.equals(format.format(new Date())));
    }

    /**
     * Sends only ACTION_DOWN at (1, 1) inside the view, with no matching ACTION_UP.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
