/*
 * Holds an optional limiter and two optional date strings, each paired with a required selected
 * flag.
 */
package com.lansavio.prayersapi.models

data class PrayerFrequencyDto(
        val limiter: PrayerFrequencyLimiterDto? = null,
        val startDateSelected: Boolean,
        val startDate: String? = null,
        val endDateSelected: Boolean,
        val endDate: String? = null
)
