/*
 * Builds the two lists of the layouts group. Both come from CardRepository's addable cards, and
 * each card is wrapped in an AddHomepageCard row.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString

/**
 * Removed saved-layout cards on top, removed quick-start (Bible) cards below.
 */
class LayoutsAddCardGroup : AddCardGroup() {
    override fun getTopListInfo(): AddCardListInfo = AddCardListInfo(
        listTitle = getString(R.string.homepage_add_card_layouts_subtitle),
        addCardRows = CardRepository.getAddableCards(HomepageCardKind.SAVED_LAYOUTS).map { AddHomepageCard(it) }
    )

    /**
     * Rows are ordered by kind: all Bible cards, then Bible-and-commentary, then
     * Bible-and-study-Bible.
     */
    override fun getBottomListInfo(): AddCardListInfo = AddCardListInfo(
        listTitle = getString(R.string.homepage_add_card_quickstart_subtitle),
        addCardRows = listOf(HomepageCardKind.BIBLE, HomepageCardKind.BIBLE_AND_COMMENTARY, HomepageCardKind.BIBLE_AND_STUDY_BIBLE)
            .flatMap { CardRepository.getAddableCards(it) }
            .map { AddHomepageCard(it) }
    )
}
