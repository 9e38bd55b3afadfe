/*
 * Holds the current Group Readings sort order, restored from preferences with a default of last
 * modified. It exposes three popup actions, and picking one saves the new order and notifies the
 * listener. selectedSortOrderActionNumber gives the current order's index among those actions.
 */
package com.solvolio.commonlogos.library.groupreadings.view

import android.content.SharedPreferences
import com.lansavio.documentsharingapi.models.SortOrder
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

/**
 * The Group Readings sort order (title, last modified, most downloaded), kept in preferences.
 */
class GroupReadingsSort(private val preferences: SharedPreferences, private val listener: GroupReadingsSortListener) {
    /**
     * If no name was saved, or the saved name matches no SortOrder value, the order falls back to
     * MODIFIED_DATE.
     */
    var sortOrder: SortOrder = preferences.getString(SORT_ORDER_KEY, null)
        ?.let { saved -> SortOrder.values().firstOrNull { it.name == saved } }
        ?: SortOrder.MODIFIED_DATE
        private set

    /**
     * This relies on SORT_ORDERS listing the orders in the same sequence as actions. An order
     * missing from that list gives -1.
     */
    val selectedSortOrderActionNumber: Int
        get() = SORT_ORDERS.indexOf(sortOrder)

    val actions: List<PopupAction> = listOf(
        PopupAction(getString(R.string.group_readings_sort_title)) { select(SortOrder.TITLE) },
        PopupAction(getString(R.string.group_readings_sort_modified_date)) { select(SortOrder.MODIFIED_DATE) },
        PopupAction(getString(R.string.group_readings_sort_download_count)) { select(SortOrder.DOWNLOAD_COUNT) }
    )

    private fun select(newSortOrder: SortOrder) {
        // Choosing the order already in effect does nothing: nothing is saved and the listener is
        // not called.
        if (newSortOrder != sortOrder) {
            sortOrder = newSortOrder
            preferences.edit().putString(SORT_ORDER_KEY, newSortOrder.name).apply()
            listener.sortChanged(newSortOrder)
        }
    }

    companion object {
        private const val SORT_ORDER_KEY = "GroupReadingsSortOrder"
        private val SORT_ORDERS = listOf(SortOrder.TITLE, SortOrder.MODIFIED_DATE, SortOrder.DOWNLOAD_COUNT)
    }
}
