/*
 * Shows a prayer list DTO as a homepage card keyed by its document id. Tapping it leaves the
 * current screen and runs a prayers command for that list.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context

import com.lansavio.homepageprayerlistapi.PrayerListDto
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.navigation.ScreenNavigator

data class PrayerListHomepageCard(var prayerListDto: PrayerListDto) : HomepageCard {
    /**
     * This is read once at construction. Reassigning prayerListDto later leaves documentId, title
     * and key unchanged.
     */
    val documentId = prayerListDto.documentId
    override val title: String = prayerListDto.title
    override val subtitle: String = ""
    override val description: String = ""
    override val kind = HomepageCardKind.PRAYER_LIST
    override val key = HomepageCardKey(kind, documentId)

    override fun action(context: Context) {
        ScreenNavigator.get(context)?.goBack()
        PrayersAppCommand(
            PrayersScreenType.PRAYER_LIST.name,
            documentId,
            null,
            null
        ).execute()
    }

    companion object
}
