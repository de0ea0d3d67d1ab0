/*
 * Stand-in for the analytics SDK (not available): events go to the log, and the user-experience
 * plan is a switch held in memory, on until turned off.
 */
package org.alex.analytics;

import android.os.Bundle;
import android.util.Log;

public class a_2 {
    private static final a_2 LOGGER = new a_2();
    private static boolean planOn = true;

    /** The event logger. */
    public static a_2 a() {
        return LOGGER;
    }

    /** Records an event. */
    public void a(int eventId, Bundle bundle) {
        Log.i("a_2", eventId + " " + bundle);
    }

    /** Turns the user-experience plan on. */
    public static void b() {
        planOn = true;
    }

    /** Turns the user-experience plan off. */
    public static void c() {
        planOn = false;
    }

    /** Whether the user-experience plan is on. */
    public static boolean d() {
        return planOn;
    }
}
