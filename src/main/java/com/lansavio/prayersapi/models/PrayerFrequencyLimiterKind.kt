package com.lansavio.prayersapi.models

/**
 * The unit a prayer repeats in. Parcels store the name, so constants must not be renamed.
 */
enum class PrayerFrequencyLimiterKind {
    DAY,
    WEEK,
    MONTH,
    YEAR
}
