/*
 * Turns a prayer-list DTO into display strings for mobile and tablet homepage cards, using the
 * application's resources fetched once at construction. The getters branch on the completed
 * status, the isToday flag and the Remaining status, returning an empty string or list when their
 * case does not apply.
 */
package com.solvolio.commonlogos.homepage.presenter

import android.content.res.Resources

import com.lansavio.homepageprayerlistapi.PrayerListDto
import com.lansavio.homepageprayerlistapi.PrayerListStatus
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility

class PrayerListPresenter {
    private val resources: Resources

    init {
        val applicationContext = ApplicationUtility.getApplicationContext()
        resources = applicationContext.resources
    }

    fun isCompleted(prayerListDto: PrayerListDto): Boolean {
        return prayerListDto.statusEnum() == PrayerListStatus.Complete
    }

    /**
     * Checks three cases in order: completed, today with prayers remaining, then not today and not
     * completed; any other mix, such as today with a status other than these, leaves the message
     * empty.
     */
    fun getMobileMessage(prayerListDto: PrayerListDto): String {
        var message = ""
        if (isCompleted(prayerListDto)) {
            message = resources.getString(R.string.homepage_prayer_list_completed_today)
        } else if (prayerListDto.isToday && prayerListDto.statusEnum() == PrayerListStatus.Remaining) {
            // Counts unlisted prayers too: 3 listed with moreCount 2 gives 5, which both picks the
            // plural form and fills the number.
            val expectedTotalPrayerCount: Int = prayerListDto.prayers.size + prayerListDto.moreCount
            message = resources.getQuantityString(R.plurals.homepage_prayer_list_prayers_today, expectedTotalPrayerCount, expectedTotalPrayerCount)
        } else if (!prayerListDto.isToday && !isCompleted(prayerListDto)) {
            message = resources.getString(R.string.homepage_prayer_list_none_today)
        }
        return message
    }

    fun getMobilePrompt(prayerListDto: PrayerListDto): String {
        var prompt = ""
        // Only the today-and-remaining case gets a prompt.
        if (prayerListDto.isToday && prayerListDto.statusEnum() == PrayerListStatus.Remaining) prompt =
            resources.getString(R.string.homepage_prayer_list_view_now)
        return prompt
    }

    fun getTabletMessage(prayerListDto: PrayerListDto): String {
        var message = ""
        if (isCompleted(prayerListDto)) {
            message = resources.getString(R.string.homepage_prayer_list_completed_today)
        }
        return message
    }

    fun getGrayTabletMessage(prayerListDto: PrayerListDto): String {
        var message = ""
        // Same rule as the mobile none-today message.
        if (!prayerListDto.isToday && !isCompleted(prayerListDto)) message =
            resources.getString(R.string.homepage_prayer_list_none_today)
        return message
    }

    fun getTabletPrayers(prayerListDto: PrayerListDto): List<String> {
        var prayers: List<String> = emptyList()
        if (prayerListDto.isToday && prayerListDto.statusEnum() == PrayerListStatus.Remaining) {
            // Adds a bullet and space before each prayer, so "Psalm" becomes "• Psalm".
            prayers = prayerListDto.prayers.map { prayer -> "\u2022 " + prayer }
        }
        return prayers
    }

    fun getTabletMorePrayers(prayerListDto: PrayerListDto): String {
        var message = ""
        // Empty unless prayers beyond the listed ones exist; moreCount fills the resource's format
        // argument.
        if (prayerListDto.isToday && prayerListDto.statusEnum() == PrayerListStatus.Remaining && prayerListDto.moreCount > 0) {
            message = resources.getString(R.string.homepage_card_number_more, prayerListDto.moreCount)
        }
        return message
    }
}
