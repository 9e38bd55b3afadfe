/*
 * Builds the two add-card lists for devotionals, querying their sources again on each getter call.
 * The top list re-offers devotional cards that the repository reports as addable. The bottom list
 * offers calendar devotionals that the manager reports as addable. Picking a bottom row first
 * registers a new devotion item with the manager and then builds a homepage card from it, so the
 * card can only appear after the item exists.
 */
package com.solvolio.commonlogos.homepage.addcard.model

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.devotions.CalendarDevotionalDevotionItem
import com.solvolio.commonlogos.devotions.DevotionItemManager
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.DevotionalHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.digitallibrary.ResourceInfo

class DevotionalAddCardGroup: AddCardGroup() {

    override fun getTopListInfo(): AddCardListInfo = AddCardListInfo(
            listTitle = getString(R.string.homepage_add_card_devotionals_subtitle),
            addCardRows = getAddableDevotionalAddCardRows()
        )

    override fun getBottomListInfo(): AddCardListInfo = AddCardListInfo(
            listTitle = getString(R.string.homepage_add_card_devotional_start_subtitle),
            addCardRows = getNewDevotionalAddCardRows()
        )

    private fun getAddableDevotionalAddCardRows(): List<IAddCardRow> =
         CardRepository.getAddableCards(HomepageCardKind.DEVOTIONAL)
            .map {
                AddHomepageCard(it)
            }

    private fun getNewDevotionalAddCardRows(): List<IAddCardRow> =
        DevotionItemManager.getInstance().getAddableCalendarDevotionals().map { ri ->
            AddCardAction(ri.title, action = { startDevotional(ri) })
        }

    fun startDevotional(ri: ResourceInfo) {
        val newDevotionItem = DevotionItemManager.getInstance().addDevotionItem(ri)
        // If the manager returns any other item type, or null, the item call has still been made,
        // but no homepage card is added.
        if (newDevotionItem is CalendarDevotionalDevotionItem) CardRepository.addCard(DevotionalHomepageCard(newDevotionItem))
    }

}
