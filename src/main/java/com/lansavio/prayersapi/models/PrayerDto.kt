package com.lansavio.prayersapi.models

/**
 * repeats has no default and must be given; every other field may be null.
 */
data class PrayerDto(
        val id: String? = null,
        val userId: String? = null,
        val prayerOwner: Boolean? = null,
        val title: String? = null,
        val notes: String? = null,
        val answer: String? = null,
        val tags: List<String>? = null,
        val status: PrayerStatus? = null,
        val lastPrayed: String? = null,
        val modified: String? = null,
        val repeats: Boolean,
        val needsPrayerToday: Boolean? = null,
        val todaysPrayer: Boolean? = null,
        val frequency: PrayerFrequencyDto? = null
)
