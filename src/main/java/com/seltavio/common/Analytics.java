package com.seltavio.common;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: events, screens and exceptions are only written to the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    /**
     * Null parts print as "null"; value 0 is logged too.
     */
    public static void sendEvent(Context context, String category, String action, String label, long value) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + " " + value);
    }

    /**
     * The event name becomes the category; action and label stay null.
     */
    public static void sendEvent(Context context, String event) {
        sendEvent(context, event, null, null, 0L);
    }

    public static void sendScreen(Context context, String screen) {
        Log.i(TAG, "screen " + screen);
    }

    /**
     * Non-fatal exceptions get no suffix.
     */
    public static void sendException(Context context, String where, Throwable throwable, boolean fatal) {
        Log.e(TAG, "exception in " + where + (fatal ? " (fatal)" : ""), throwable);
    }
}
