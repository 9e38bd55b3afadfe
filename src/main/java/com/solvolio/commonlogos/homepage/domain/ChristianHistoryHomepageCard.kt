/*
 * A homepage card built from one Christian-history item. Its title, subtitle and description are
 * worked out once from the item when the card is built. Tapping the card routes to the event's
 * link.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context
import com.lansavio.libraryreportsapi.v1.models.ChristianHistoryItemDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.datatypes.DataTypeUtility
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.navigation.ScreenNavigator

/**
 * A Christian-history ("on this day") item, keyed by its position in the day's list.
 */
data class ChristianHistoryHomepageCard(
    val id: String,
    val dayOfYearReference: String,
    val dto: ChristianHistoryItemDto,
    val imageResourceId: Int,
) : HomepageCard {
    override val kind: HomepageCardKind = HomepageCardKind.CHRISTIAN_HISTORY
    /**
     * The key combines the card kind with the given id, so two cards with the same id collide.
     */
    override val key = HomepageCardKey(kind, id)
    override val title: String = dto.event?.title ?: ""
    /**
     * Shows the year, else the date, else an empty string.
     */
    override val subtitle: String = dto.year ?: dto.date ?: ""
    /**
     * Item titles are joined with ", ", and null titles are skipped. Example: ["Council", null,
     * "Creed"] gives "Council, Creed".
     */
    override val description: String = dto.items?.mapNotNull { it.title }?.joinToString(", ") ?: ""
    override val isAvailableOffline: Boolean = false

    /**
     * Opens the event's link: its URL, or else its reference.
     */
    fun onClickEvent(context: Context) {
        // Without an event command, a tap does nothing.
        val command = dto.event?.command ?: return
        // A URL wins over a reference. A reference that cannot be loaded, or a command with
        // neither, ends the call with no navigation.
        val uri = command.url?.let { LogosResUri(it).uri }
            ?: command.reference?.let { DataTypeUtility.tryLoadReferenceFromUri(it) }?.let { LogosUriUtility.createLogosRefUri(it) }
            ?: return
        // Leaves the current screen before routing, when a navigator is found for the context.
        ScreenNavigator.get(context)?.goBack()
        CommonLogosServices.getWorkspaceManager().route(ReadingFeatureArguments(uri))
    }

    override fun action(context: Context) {
        onClickEvent(context)
    }
}
