/*
 * Saves a facet screen's collapsed group ids and search text as one JSON string in
 * SharedPreferences, in a file named per screen, and reads them back. Each getter parses the
 * stored JSON again. When nothing is stored, the getters return an empty list or an empty string.
 */
package com.solvolio.commonlogos.library.resources.facet.presenter

import android.content.Context
import android.content.SharedPreferences
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

class StateSaver(screenName: String) {
    /**
     * A screen name of Home gives the file Home_LIBRARY_FACETS, so screens keep separate state
     * under the same key.
     */
    private val cacheName = "${screenName}_LIBRARY_FACETS"

    fun saveState(collapsedGroups: List<Long>, facetSearchFilter: String) {
        val state = StateDto(collapsedGroups, facetSearchFilter)
        // commit writes synchronously, so the state is stored when saveState returns, replacing
        // any earlier state.
        sharedPreferences.edit()
            .putString(FACET_STATE_CACHE_KEY, JsonUtility.toJson(state))
            .commit()
    }

    fun getRestoredCollapsedGroupList(): List<Long> {
        return restoreDto()?.collapsedGroups ?: emptyList()
    }

    fun getRestoredFacetSearchFilter(): String {
        return restoreDto()?.facetSearchFilter ?: ""
    }

    private fun restoreDto(): StateDto? {
        val json = sharedPreferences.getString(FACET_STATE_CACHE_KEY, null)
        return if (json != null) JsonUtility.fromJson(json, StateDto::class.java) else null
    }

    /**
     * Fetched from the application context on every access rather than cached.
     */
    private val sharedPreferences: SharedPreferences
        get() = ApplicationUtility.getApplicationContext().getSharedPreferences(cacheName, Context.MODE_PRIVATE)

    data class StateDto(val collapsedGroups: List<Long>, val facetSearchFilter: String)

    companion object {
        private const val FACET_STATE_CACHE_KEY = "LIBRARY_FACET_STATE"
    }
}
