package com.solvolio.commonlogos.prayers.model

/**
 * Whether the prayer still needs praying today (due and not answered).
 */
fun isDuePrayer(prayer: Prayer): Boolean = prayer.isDuePrayer()

/**
 * Whether the id is that of the built-in "Today's prayers" list.
 */
fun isTodaysPrayers(prayerListId: String): Boolean = prayerListId == TODAYS_PRAYERS_ID
