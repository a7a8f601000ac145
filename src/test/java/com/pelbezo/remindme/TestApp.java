package com.pelbezo.remindme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * Starts the app the way the phone does: SplashScreen's onCreate hands Utils its activity, then
 * MainActivity loads the saved files and shows the reminder tabs.
 */
final class TestApp {

    static MainActivity startMain() {
        Robolectric.buildActivity(SplashScreen.class).create();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
