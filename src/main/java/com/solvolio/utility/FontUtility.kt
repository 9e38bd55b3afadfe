package com.solvolio.utility

object FontUtility {
    /**
     * The default reading font size, in points at Android's 160-dpi baseline.
     */
    private const val DEFAULT_FONT_SIZE_POINTS = 16f

    /**
     * The default reading font size in pixels for a display of the given density, e.g. 32 at
     * 320 dpi.
     */
    @JvmStatic
    fun defaultPointsToPixels(densityDpi: Float): Float {
        return DEFAULT_FONT_SIZE_POINTS * densityDpi / 160f
    }
}
