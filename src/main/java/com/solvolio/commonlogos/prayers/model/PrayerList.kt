/*
 * Groups prayers under one titled list, with counts passed in rather than derived from prayers.
 */
package com.solvolio.commonlogos.prayers.model

data class PrayerList(
        val id: String,
        val title: String,
        val groupId: String? = null,
        val prayers: List<Prayer>,
        val prayersCount: Int,
        val duePrayersCount: Int
)
