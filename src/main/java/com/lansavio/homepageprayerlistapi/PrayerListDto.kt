package com.lansavio.homepageprayerlistapi

import com.solvolio.utility.KeepForProguard

/**
 * Data transfer object for prayer list.
 *
 * @property documentId ID of the source document.
 * @property title Title of the prayer list.
 * @property isToday Whether this is for today.
 * @property day Day of the week, if applicable.
 * @property prayers List of prayer requests.
 * @property moreCount Number of additional prayers not shown.
 * @property status Status of the prayer list.
 */
@KeepForProguard
public data class PrayerListDto(
    val documentId: String,
    val title: String,
    val isToday: Boolean,
    val day: String?,
    val prayers: List<String>,
    val moreCount: Int,
    val status: Int
) {
    // Maps the raw status ordinal to its enum value.
    public fun statusEnum(): PrayerListStatus = PrayerListStatus.values()[status]
}
