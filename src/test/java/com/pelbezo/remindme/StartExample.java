/*
 * Runs the app start once and prints what the main screen shows instead of asserting. It polls up
 * to five seconds for the intent the splash starts, pauses the splash, builds MainActivity from
 * that intent and drains the main looper. Then it prints the title, the tab names, the first tab's
 * row count and the titles of the rows laid out.
 */
package com.pelbezo.remindme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start as a phone runs it: SplashScreen, then after its three seconds the intent it fires
 * opens MainActivity, whose screen is printed. Run it with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // setup takes the splash through resume, which is where its wait begins.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        // The splash is paused before MainActivity is built, as it would be when a phone leaves
        // it.
        splash.pause();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Draining posted work lets the pager's fragments and their lists attach before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + main.getTitle());
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        // The pager keeps the next page too; the first tab's list is found by its page's tag.
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.frameContent)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0")
                .getView().findViewById(R.id.reminder_list);
        System.out.println("Rows in the first tab: " + list.getAdapter().getItemCount());
        // getChildCount counts only the rows laid out, which can be fewer than the adapter's item
        // count.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.tv_Title)).getText());
        }
    }
}
