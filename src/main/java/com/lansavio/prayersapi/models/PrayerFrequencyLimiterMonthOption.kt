package com.lansavio.prayersapi.models

/**
 * DAYNUMBER uses dayOfMonth; ORDINALWEEKDAY uses ordinalDayInMonth and dayOfWeekInMonth.
 */
enum class PrayerFrequencyLimiterMonthOption {
    DAYNUMBER,
    ORDINALWEEKDAY
}
