package com.solvolio.utility.android;

import android.os.Build;

/**
 * Facts about the kind of device the app is running on.
 */
public final class DeviceSpecificParameters {
    /**
     * @return {@code true} on Amazon devices such as Kindle Fire tablets.
     */
    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
