package com.solvolio.utility.android;

import android.os.StatFs;

/**
 * Calls to APIs that were added in Android 4.3 (Jelly Bean MR2).
 */
public final class JellyBeanMR2Utility {
    /**
     * @return the number of blocks on the file system that are free and available to applications.
     */
    public static long getAvailableBlocksLong(StatFs statFs) {
        return statFs.getAvailableBlocksLong();
    }
}
