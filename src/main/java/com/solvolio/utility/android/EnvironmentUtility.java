package com.solvolio.utility.android;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

/**
 * EnvironmentUtility provides utility methods relating to the environment which are used across API levels.
 */
public final class EnvironmentUtility {
    private static final String TAG = EnvironmentUtility.class.getName();

    /**
     * @return {@code true} if the environment says it has writable external storage.
     */
    public static boolean hasWritableExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void logFilesystemInfo() {
        // The state is logged before StatFs is built, so it is recorded even if that step throws.
        Log.i(TAG, "External storage state: " + Environment.getExternalStorageState());
        StatFs externStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // This count is in blocks, not bytes.
        Log.i(TAG, "External storage available blocks: " + JellyBeanMR2Utility.getAvailableBlocksLong(externStatFs));
    }
}
