package com.solvolio.utility.android;

import android.util.DisplayMetrics;

/**
 * Converts lengths between density-independent units and pixels for the device's display.
 */
public final class LengthUtility {
    /**
     * Converts density-independent pixels to whole physical pixels, rounding to the nearest pixel.
     */
    public static int scaleDipToPx(int dip) {
        return Math.round(dip * getDisplayMetrics().density);
    }

    /**
     * Converts physical pixels to scale-independent pixels (which include the user's font scale).
     */
    @SuppressWarnings("deprecation")
    public static float scalePxToSp(int px) {
        return px / getDisplayMetrics().scaledDensity;
    }

    /**
     * @return the display's density in dots per inch, such as {@link DisplayMetrics#DENSITY_XHIGH}.
     */
    public static int getDeviceDensityDpi() {
        return getDisplayMetrics().densityDpi;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return ApplicationUtility.getApplicationContext().getResources().getDisplayMetrics();
    }
}
