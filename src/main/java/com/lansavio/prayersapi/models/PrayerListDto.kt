package com.lansavio.prayersapi.models

/**
 * Every field defaults to null, including the list of prayers.
 */
data class PrayerListDto(
        val id: String? = null,
        val title: String? = null,
        val groupId: String? = null,
        val prayers: List<PrayerDto>? = null
)
