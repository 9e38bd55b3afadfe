/*
 * Adapts a calendar devotional item into a homepage card: the item supplies the title, resource id
 * and key, and tapping the card opens the item in the reader. Subtitle and description are always
 * empty.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context

import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.devotions.CalendarDevotionalDevotionItem
import com.solvolio.navigation.ScreenNavigator

data class DevotionalHomepageCard(var devotionalDevotionItem: CalendarDevotionalDevotionItem) :
    HomepageCard {

    /**
     * The item id becomes the card key's id, so two cards built from items with the same id
     * compare equal as keys.
     */
    val readingPlanId: String = devotionalDevotionItem.itemId

    override val title: String = devotionalDevotionItem.sourceItem.title
    override val subtitle: String = ""
    override val description: String = ""

    val resourceId: String = devotionalDevotionItem.sourceItem.resourceId

    override val kind: HomepageCardKind = HomepageCardKind.DEVOTIONAL
    override val key: HomepageCardKey = HomepageCardKey(kind, readingPlanId)

    override fun action(context: Context) {
        // Tapping a completed item does nothing.
        if (!devotionalDevotionItem.isCompleted) {
            // Returns from the current screen before the reader opens; a missing navigator skips
            // this step.
            ScreenNavigator.get(context)?.goBack()
            // The cast throws ClassCastException unless the caller passes an ApplicationActivity.
            devotionalDevotionItem.displayInReaderView(context as ApplicationActivity)
        }
    }

    companion object
}
