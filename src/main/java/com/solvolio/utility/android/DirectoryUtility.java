package com.solvolio.utility.android;

import android.content.Context;

import java.io.File;

/**
 * Where resources and their baggage are installed and downloaded. All four directories share one
 * volume, so a finished download can be renamed into place.
 */
public final class DirectoryUtility {
    /**
     * @return the directory that holds installed resources.
     */
    public static File getResourceInstallDirectory() {
        return getDirectory("Resources");
    }

    /**
     * @return the directory that holds resource downloads until they are installed.
     */
    public static File getResourceCacheDirectory() {
        return getDirectory("ResourceDownloads");
    }

    /**
     * @return the directory that holds downloaded resource baggage (media files).
     */
    public static File getResourceBaggageDirectory() {
        return getDirectory("ResourceBaggage");
    }

    /**
     * @return the directory that holds resource baggage downloads until they complete.
     */
    public static File getResourceBaggageCacheDirectory() {
        return getDirectory("ResourceBaggageDownloads");
    }

    /**
     * Uses the app's external files directory when there is one, else its internal files directory,
     * and creates the subdirectory if needed.
     */
    private static File getDirectory(String name) {
        Context context = ApplicationUtility.getApplicationContext();
        File root = EnvironmentUtility.hasWritableExternalStorage() ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = context.getFilesDir();
        }
        File directory = new File(root, name);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }
        return directory;
    }
}
