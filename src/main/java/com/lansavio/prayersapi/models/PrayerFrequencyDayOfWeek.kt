package com.lansavio.prayersapi.models

/**
 * Declared Sunday first: callers map ordinal + 1 to Calendar and DateFormatSymbols day numbers.
 */
enum class PrayerFrequencyDayOfWeek {
    SUNDAY,
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY
}
