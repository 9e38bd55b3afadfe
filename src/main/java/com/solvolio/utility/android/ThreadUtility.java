package com.solvolio.utility.android;

import android.os.Looper;

/**
 * Checks which thread the caller is running on.
 */
public final class ThreadUtility {
    /**
     * @return {@code true} if the calling thread is the main (UI) thread.
     */
    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * @throws IllegalStateException if called from a thread other than the UI thread.
     */
    public static void verifyThreadIsUIThread() {
        if (!isUIThread()) {
            throw new IllegalStateException("Must be called on the UI thread, not " + Thread.currentThread().getName());
        }
    }

    /**
     * @throws IllegalStateException if called from the UI thread.
     */
    public static void verifyThreadIsInBackground() {
        if (isUIThread()) {
            throw new IllegalStateException("Must not be called on the UI thread");
        }
    }
}
