/*
 * Builds a synthetic "today's prayers" list from the prayers of every list passed in. It keeps the
 * prayers marked for today, sorts them, and counts how many of them are due.
 */
package com.solvolio.commonlogos.prayers.model

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

class TodaysPrayerListManager {
    private val prayersDao = PrayersDao()

    suspend fun getTodaysPrayerList(prayerLists: List<PrayerList>): PrayerList {
        val prayers = prayerLists.flatMap { it.prayers }
        val todaysPrayers = prayers.filter { it.todaysPrayer ?: false }
        // Sorting on lowercase titles makes the order ignore case.
        val todaysPrayersSorted = todaysPrayers.sortedBy { it.title.lowercase() }
        val todaysPrayersDue = todaysPrayersSorted.filter { isDuePrayer(it) }

        // The list keeps every prayer for today, not just the due ones, and passes both counts.
        val todaysPrayerList = PrayerList(TODAYS_PRAYERS_ID, getString(R.string.prayers_todays_prayers_title),
            null, todaysPrayersSorted, todaysPrayersSorted.size, todaysPrayersDue.size)
        return todaysPrayerList
    }
}
