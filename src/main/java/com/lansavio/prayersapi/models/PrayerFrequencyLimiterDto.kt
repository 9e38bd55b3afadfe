/*
 * Groups a limiter kind with optional week, month and year details and a recurrence interval, all
 * defaulting to null.
 */
package com.lansavio.prayersapi.models

data class PrayerFrequencyLimiterDto(
        val kind: PrayerFrequencyLimiterKind? = null,
        val week: PrayerFrequencyLimiterWeekDto? = null,
        val month: PrayerFrequencyLimiterMonthDto? = null,
        val year: PrayerFrequencyLimiterYearDto? = null,
        val recurrenceInterval: Int? = null
)
