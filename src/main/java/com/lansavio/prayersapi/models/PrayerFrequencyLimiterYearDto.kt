/*
 * Holds one optional specific date as a string, defaulting to null.
 */
package com.lansavio.prayersapi.models

data class PrayerFrequencyLimiterYearDto(
        val specificDate: String? = null
)
