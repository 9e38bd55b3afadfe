/*
 * Keeps up to MAX_SEARCHES past searches, newest first, as one JSON array string in private shared
 * preferences, plus the time of the last add. Each read parses the stored string anew, and each
 * add rebuilds and replaces it whole. One instance, built on the application context, is shared
 * through getInstance.
 */
package com.solvolio.commonlogos.search

import android.content.Context
import com.solvolio.digitallibrary.search.SearchFilterItem
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.utility.android.ApplicationUtility
import org.json.JSONArray
import org.json.JSONObject

/**
 * The searches the user ran, newest first, and when the last one ran; kept in shared preferences.
 */
class SavedSearches private constructor(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    val lastSearchTime: Long
        get() = preferences.getLong(LAST_SEARCH_TIME_KEY, 0)

    val searches: List<SavedSearchTerm>
        get() {
            // With no stored list this parses an empty array, so the result is an empty list
            // rather than an error.
            val array = JSONArray(preferences.getString(SEARCHES_KEY, null) ?: "[]")
            return (0 until array.length()).mapNotNull { index ->
                val item = array.getJSONObject(index)
                // An entry whose filter can't be restored is skipped, and a missing type reads as
                // BASIC.
                val filter = SearchFilterItem.restoreFromString(item.optString(FILTER)) ?: return@mapNotNull null
                SavedSearchTerm(
                    item.getString(TEXT),
                    filter,
                    SearchType.parse(item.optString(TYPE, SearchType.BASIC.name)),
                    if (item.isNull(RANGE_TITLE)) null else item.getString(RANGE_TITLE)
                )
            }
        }

    /**
     * Puts the search first (dropping an equal older one), keeps the newest MAX_SEARCHES and
     * records the time.
     */
    fun add(term: SavedSearchTerm) {
        // Equality covers all four fields, so a repeat moves to the front: adding B to [A, B, C]
        // stores [B, A, C], while the same text with another type stays a separate entry.
        val terms = listOf(term) + searches.filter { it != term }
        val array = JSONArray()
        // With 25 entries already stored, adding a new term drops the oldest one.
        terms.take(MAX_SEARCHES).forEach {
            array.put(JSONObject()
                .put(TEXT, it.searchText)
                .put(FILTER, it.searchFilter.saveToString())
                .put(TYPE, it.searchType.name)
                .put(RANGE_TITLE, it.searchRangeTitle ?: JSONObject.NULL))
        }
        preferences.edit()
            .putString(SEARCHES_KEY, array.toString())
            .putLong(LAST_SEARCH_TIME_KEY, System.currentTimeMillis())
            .apply()
    }

    fun clear() {
        preferences.edit().remove(SEARCHES_KEY).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "SavedSearches"
        private const val SEARCHES_KEY = "Searches"
        private const val LAST_SEARCH_TIME_KEY = "LastSearchTime"
        private const val TEXT = "text"
        private const val FILTER = "filter"
        private const val TYPE = "type"
        private const val RANGE_TITLE = "rangeTitle"
        private const val MAX_SEARCHES = 25

        @Volatile
        private var instance: SavedSearches? = null

        @JvmStatic
        fun getInstance(): SavedSearches =
            instance ?: synchronized(this) {
                // The instance is checked again under the lock, so two threads racing here build
                // only one.
                instance ?: SavedSearches(ApplicationUtility.getApplicationContext()).also { instance = it }
            }
    }
}
