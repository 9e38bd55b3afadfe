/*
 * Turns the devotion manager's calendar devotional items into dashboard cards, one card per item.
 * Items of other types are dropped, and items with a null sourceItem are skipped, so the list can
 * be empty. The factory does not override init and reads the manager's current items on each
 * access.
 */
package com.solvolio.commonlogos.homepage.domain.factory

import com.solvolio.commonlogos.devotions.CalendarDevotionalDevotionItem
import com.solvolio.commonlogos.devotions.DevotionItemManager
import com.solvolio.commonlogos.homepage.domain.DevotionalHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind

class DevotionalCardFactory : CardFactory {
    override val cardKind: HomepageCardKind
        get() = HomepageCardKind.DEVOTIONAL

    override val cards: List<HomepageCard> get() {
        // Filtering before mapping ensures DevotionalHomepageCard never receives an item with a
        // null sourceItem.
        return getDevotionalDevotionItems()
            .filter { it.sourceItem != null }
            .map { DevotionalHomepageCard(it) }
    }

    private fun getDevotionalDevotionItems(): List<CalendarDevotionalDevotionItem> {
        return DevotionItemManager.getInstance().allDevotionItems.filterIsInstance<CalendarDevotionalDevotionItem>()
    }
}
