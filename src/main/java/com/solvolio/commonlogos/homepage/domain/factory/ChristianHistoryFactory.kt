/*
 * Produces explore-section cards for Christian history items, but only while the license manager
 * reports that feature unlocked. init asks ChristianHistoryManager to request and cache the
 * section data, and cards then reads the manager's stored DTO. Each item becomes a card keyed by
 * its index, carrying the manager's day-of-year reference and a banner drawable.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.ChristianHistoryHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.factory.client.ChristianHistoryManager
import com.solvolio.digitallibrary.LicenseManager

class ChristianHistoryFactory: CardFactory {
    override val cardKind: HomepageCardKind
        get() = HomepageCardKind.CHRISTIAN_HISTORY

    override val cards: List<HomepageCard> get() {
        if(!LicenseManager.getInstance().isChristianHistoryUnlocked){
            return listOf()
        }

        // The banners are shuffled on every read, so their assignment varies between calls.
        val backgrounds = listOf(
            R.drawable.tichcardbanner1,
            R.drawable.tichcardbanner2,
            R.drawable.tichcardbanner3,
            R.drawable.tichcardbanner4,
            R.drawable.tichcardbanner5,
        ).shuffled()

        val items = ChristianHistoryManager.christianHistorySectionOutputDto?.items
        // Cycle through the banners so every item gets one
        val selectedBackgrounds = List(items?.size ?: 0) { backgrounds[it % backgrounds.size] }.shuffled()

        // With 7 items and 5 banners, indices 0 to 6 take banners 0,1,2,3,4,0,1, and that list is
        // shuffled again. Each index stays below items.size, so selectedBackgrounds[index] is in
        // range. Null items give an empty list.
        return items
            ?.mapIndexed { index, christianHistoryDto ->
                ChristianHistoryHomepageCard(
                    index.toString(),
                    ChristianHistoryManager.dayOfYearReference,
                    christianHistoryDto,
                    selectedBackgrounds[index]
                )
            } ?: listOf()
    }

    /**
     * A locked license returns early, so no request is made.
     */
    override suspend fun init() {
        if(!LicenseManager.getInstance().isChristianHistoryUnlocked){
            return
        }
        ChristianHistoryManager.requestAndSaveDtoToCache()
    }
}
