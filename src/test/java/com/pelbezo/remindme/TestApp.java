/*
 * Shared helpers for these tests. startMain creates SplashScreen only, which is how Utils gets its
 * activity. It then builds MainActivity through resume and drains the main looper. nextStarted and
 * shownView cope with two effects of that start: the splash still queues its own MainActivity
 * intent, and a ViewPager keeps several pages that use the same view ids.
 */
package com.pelbezo.remindme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

/**
 * Starts the app the way the phone does: SplashScreen's onCreate hands Utils its activity, then
 * MainActivity loads the saved files and shows the reminder tabs.
 */
final class TestApp {

    static MainActivity startMain() {
        // The splash is created but never resumed.
        Robolectric.buildActivity(SplashScreen.class).create();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains posted work so loaded files and tabs are in place before callers read them.
        idle();
        return main;
    }

    static void idle() {
        // Runs the main looper's tasks that are due now, but not ones posted for later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started intent, passing over the splash's own start of MainActivity 3 s later. */
    static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            // MainActivity intents are dropped. Intents with no component, such as choosers, are
            // returned, and null means the queue is empty.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(MainActivity.class.getName()));
        return intent;
    }

    /** The view with this id that is on screen: pages kept by a ViewPager share ids. */
    static View shownView(View view, int id) {
        // A depth-first search where the first match that is on screen wins. A match that is not
        // shown is passed over, but its children are still searched.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Callers click the result directly, so a missing or hidden id fails there.
        return null;
    }
}
