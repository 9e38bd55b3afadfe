package com.solvolio.commonlogos.library.resources.view

import android.content.SharedPreferences
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

/**
 * The library's sort orders; the ordinal indexes the catalog sort values of
 * LibraryResourceListFragment, so the order must match them.
 */
@Suppress("EnumEntryName")
enum class SORT_COLUMN {
    title,
    rating,
    recent
}

interface SortListener {
    fun sortChanged()
}

/**
 * Keeps the chosen library sort in the preferences and offers one popup action per sort order.
 */
class LibrarySort(private val sharedPreferences: SharedPreferences, private val listener: SortListener) {

    var sortColumn: SORT_COLUMN = SORT_COLUMN.values().firstOrNull {
        it.name == sharedPreferences.getString(SORT_COLUMN_KEY, null)
    } ?: SORT_COLUMN.title
        private set

    val sortColumnIndex: Int
        get() = sortColumn.ordinal

    val actions: List<PopupAction> = listOf(
        PopupAction(getString(R.string.library_sort_title)) { select(SORT_COLUMN.title) },
        PopupAction(getString(R.string.library_sort_rating)) { select(SORT_COLUMN.rating) },
        PopupAction(getString(R.string.library_sort_recent)) { select(SORT_COLUMN.recent) }
    )

    /**
     * Choosing the current sort again changes nothing.
     */
    private fun select(column: SORT_COLUMN) {
        if (column == sortColumn) return
        sortColumn = column
        sharedPreferences.edit().putString(SORT_COLUMN_KEY, column.name).apply()
        listener.sortChanged()
    }

    companion object {
        private const val SORT_COLUMN_KEY = "LibrarySortColumn"
    }
}
