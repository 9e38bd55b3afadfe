/*
 * Flags today's-prayers lists by a reserved id, and private lists by a missing groupId.
 */
package com.solvolio.commonlogos.prayers.model

val TODAYS_PRAYERS_ID = "TODAYS_PRAYERS_ID"

fun PrayerList.isTodaysPrayers(): Boolean = this.id == TODAYS_PRAYERS_ID

fun PrayerList.isPrivate() = groupId.isNullOrEmpty()
