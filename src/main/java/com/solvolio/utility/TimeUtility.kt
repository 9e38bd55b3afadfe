/*
 * Converts between milliseconds, fractional seconds and days; seconds become milliseconds by
 * rounding to the nearest one, so 0.0004 seconds gives 0.
 */
package com.solvolio.utility

import java.util.concurrent.TimeUnit

object TimeUtility {
    @JvmStatic
    fun millisecondsToSeconds(milliseconds: Long): Double {
        return milliseconds / 1000.0
    }

    @JvmStatic
    fun secondsToMilliseconds(seconds: Double): Long {
        return Math.round(seconds * 1000.0)
    }

    @JvmStatic
    fun daysToMilliseconds(days: Long): Long {
        return TimeUnit.DAYS.toMillis(days)
    }
}
