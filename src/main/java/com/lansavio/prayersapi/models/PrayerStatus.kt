package com.lansavio.prayersapi.models

/**
 * Status of a prayer; only the values callers test for are listed.
 */
enum class PrayerStatus {
    SCHEDULED,
    ANSWERED
}
