package com.solvolio.utility.android;

import android.util.Log;

/**
 * Reports warnings, caught exceptions and breadcrumb messages to the device log.
 */
public final class CrashUtility {
    private static final String TAG = CrashUtility.class.getSimpleName();

    /**
     * Reports a condition that is unexpected but not fatal.
     * @param priority a {@link Log} priority such as {@link Log#WARN}
     */
    public static void reportWarning(int priority, String tag, String message) {
        Log.println(priority, tag, "Warning: " + message);
    }

    /**
     * Reports an exception that was caught and handled, with its stack trace.
     */
    public static void reportCaughtException(Throwable exception) {
        Log.e(TAG, "Caught exception", exception);
    }

    /**
     * Records a breadcrumb message.
     * @param priority a {@link Log} priority such as {@link Log#DEBUG}
     */
    public static void logMessage(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
