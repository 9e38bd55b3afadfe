/*
 * Holds a monthly option plus optional day-of-month, ordinal and weekday fields, each defaulting
 * to null.
 */
package com.lansavio.prayersapi.models

data class PrayerFrequencyLimiterMonthDto(
        val option: PrayerFrequencyLimiterMonthOption? = null,
        val dayOfMonth: Int? = null,
        val ordinalDayInMonth: Int? = null,
        val dayOfWeekInMonth: PrayerFrequencyDayOfWeek? = null
)
