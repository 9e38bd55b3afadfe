/*
 * Builds the prayer-list group: a single titled list of addable prayer-list cards, each wrapped in
 * an AddHomepageCard row.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString

/**
 * The prayer-list cards that were removed from the homepage.
 */
class PrayerListAddCardGroup : AddCardGroup() {
    override fun getTopListInfo(): AddCardListInfo = AddCardListInfo(
        listTitle = getString(R.string.homepage_add_card_prayer_list_subtitle),
        addCardRows = CardRepository.getAddableCards(HomepageCardKind.PRAYER_LIST).map { AddHomepageCard(it) }
    )

    /**
     * The Nothing? return type means the result is always null, so this group has no bottom list.
     */
    override fun getBottomListInfo(): Nothing? = null
}
