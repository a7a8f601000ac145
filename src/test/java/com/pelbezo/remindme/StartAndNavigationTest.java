/*
 * Checks how the app starts and how its drawer and tabs behave, on real activities under
 * Robolectric. The tests cover the splash's delayed start of MainActivity with its four reminder
 * tabs, and switching between reminder and to-do lists. They also cover back presses with the
 * drawer open, and the drawer's share, store, shop and contact actions, including the offline
 * toast. Other tests cover tab icons on selection and w.beginDelayedTransition on laid-out and
 * unattached roots. Most tests start from TestApp.startMain and read started intents through
 * TestApp.nextStarted, which skips the splash's own start of MainActivity.
 */
package com.pelbezo.remindme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.transition.Fade;
import android.support.transition.Transition;
import android.support.transition.TransitionListenerAdapter;
import android.support.transition.w;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndNavigationTest {

    /** After its wait the splash opens MainActivity with the four reminder tabs. */
    @Test
    public void splashOpensMainScreenWithReminderTabs() throws Exception {
        // setup takes the splash through resume; it starts MainActivity only after a wait, so
        // nothing is queued yet.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNull(next);
        // Waits in real time, 100 ms at a time for at most six seconds, and stops once an intent
        // appears; if none ever does, next stays null and the following line throws.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the splash's own intent, so it starts exactly as the splash
        // asked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("All reminders", main.getTitle().toString());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] names = {"All", "Important", "Done", "Calendar"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
    }

    /** The drawer switches to to-do lists and back; back closes an open drawer first. */
    @Test
    public void drawerSwitchesListsAndBackClosesOpenDrawerFirst() {
        MainActivity main = TestApp.startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction dispatches the item as if it were tapped in the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_my_todo, 0);
        TestApp.idle();
        assertEquals("All to-do lists", main.getTitle().toString());
        // isShown needs the view and every ancestor to be visible, so it tells which list is
        // really on screen.
        assertTrue(main.findViewById(R.id.todo_list).isShown());
        nav.getMenu().performIdentifierAction(R.id.nav_my_reminder, 0);
        TestApp.idle();
        assertEquals("All reminders", main.getTitle().toString());
        assertTrue(main.findViewById(R.id.reminder_list).isShown());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Closing is animated: each pass steps the main looper one 16 ms frame and calls
        // computeScroll to move the drawer, for up to 100 frames (1.6 s).
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Not finishing shows that the first back press only closed the drawer.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Share, more apps, shop and contact mail act; the shop entry hides once bought. */
    @Test
    public void drawerExtrasActAndShopEntryHidesOnceBought() {
        MainActivity main = TestApp.startMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // Share is wrapped in a chooser, and EXTRA_INTENT holds the actual ACTION_SEND intent.
        Intent share = TestApp.nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.pelbezo.remindme",
                share.getStringExtra(Intent.EXTRA_TEXT));

        nav.getMenu().performIdentifierAction(R.id.nav_more_app, 0);
        Intent store = TestApp.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/developer?id=ExampleStudio", store.getDataString());
        // With no active network, the same item must start nothing and show a toast instead.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        nav.getMenu().performIdentifierAction(R.id.nav_more_app, 0);
        // nextStarted returns null when no further intent is queued.
        assertNull(TestApp.nextStarted(main));
        assertEquals("please enable internet connection to continue", ShadowToast.getTextOfLatestToast());

        nav.getMenu().performIdentifierAction(R.id.nav_iap, 0);
        assertEquals(ShopActivity.class.getName(), TestApp.nextStarted(main).getComponent().getClassName());
        // The header's root view starts the mail composer, also wrapped in a chooser.
        nav.getHeaderView(0).findViewById(R.id.nav_root).performClick();
        Intent mail = TestApp.nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data string is percent-encoded, so it is decoded before comparing.
        assertEquals("mailto:contact@studio.example", Uri.decode(mail.getDataString()));
        assertTrue(nav.getMenu().findItem(R.id.nav_iap).isVisible());
        // The bought flag is set directly, and only a newly started MainActivity is checked for
        // the hidden entry.
        Utils.setPreference("remove_ads", 1, "pcinfo");
        nav = TestApp.startMain().findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.nav_iap).isVisible());
    }

    /** A selected reminder tab sets the title and alone shows its active icon. */
    @Test
    public void reminderTabSelectionSetsTitleAndActiveIcon() {
        MainActivity main = TestApp.startMain();
        ViewPager pager = main.findViewById(R.id.view_pager);
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"All reminders", "Important", "Done", "Calendar"};
        int[] icons = {R.drawable.ic_tab_all, R.drawable.ic_tab_important, R.drawable.ic_tab_done, R.drawable.ic_tab_calendar};
        int[] active = {R.drawable.ic_tab_all_active, R.drawable.ic_tab_important_active,
                R.drawable.ic_tab_done_active, R.drawable.ic_tab_calendar_active};
        // The order 1, 2, 3, 0 ends on the first tab after the others, so each active icon is both
        // set and cleared again.
        for (int selected : new int[] {1, 2, 3, 0}) {
            pager.setCurrentItem(selected);
            TestApp.idle();
            assertEquals(titles[selected], main.getTitle().toString());
            for (int i = 0; i < 4; i++) {
                // getCreatedFromResId names the drawable resource the icon came from, so exactly
                // the selected tab must carry its active icon.
                assertEquals(i == selected ? active[i] : icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
            }
        }
    }

    /** w.beginDelayedTransition starts one transition at a laid-out root's pre-draw, none on an unlaid root. */
    @Test
    public void delayedTransitionStartsOnlyOnLaidOutRoot() {
        // A plain Activity keeps the app's own views out of this check.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Idling lets the root be laid out before the first transition.
        TestApp.idle();
        // A one-element array lets the anonymous listener count starts, since a captured local
        // must be effectively final.
        final int[] starts = {0};
        Transition fade = new Fade().addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(Transition transition) {
                starts[0]++;
            }
        });
        // Two calls on the same root before a pre-draw; the count after it must still be 1.
        w.beginDelayedTransition(root, fade);
        w.beginDelayedTransition(root, fade);
        // The pre-draw is dispatched by hand, because that is the point at which the transition
        // starts.
        root.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(1, starts[0]);
        // This root is never attached or laid out, so its pre-draw must leave the count at 1.
        FrameLayout unattached = new FrameLayout(activity);
        w.beginDelayedTransition(unattached, fade);
        unattached.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(1, starts[0]);
    }
}
