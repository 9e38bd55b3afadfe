/*
 * Turns each prayer list from the prayer-list API into a homepage card, but only for an
 * authenticated account. Being signed out, a missing API or a null prayerLists all yield an empty
 * list.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.lansavio.account.OurAccountManager
import com.lansavio.homepageprayerlistapi.PrayerListDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.PrayerListHomepageCard

/**
 * Factory for making [PrayerListHomepageCard]s.
 */
class PrayerListCardFactory : CardFactory {
    override val cardKind: HomepageCardKind
        get() = HomepageCardKind.PRAYER_LIST

    override val cards: List<PrayerListHomepageCard>
        get() = if (OurAccountManager.getInstance().isAuthenticated) {
            getGroupListDtos()?.mapNotNull { PrayerListHomepageCard(it) } ?: emptyList()
        } else {
            emptyList()
        }

    /**
     * Null when getPrayerListApi returns null, which cards maps to an empty list.
     */
    private fun getGroupListDtos(): List<PrayerListDto>? {
        return CommonLogosServices.getPrayerListApi()?.prayerLists
    }
}
