package com.lansavio.homepageprayerlistapi

import com.solvolio.utility.KeepForProguard

/**
 * Status of a homepage prayer list; PrayerListDto.status holds its ordinal.
 */
@KeepForProguard
public enum class PrayerListStatus {
    Remaining,
    Complete
}
