/*
 * Saves the library screen's applied facet terms and search filter as one JSON string in a private
 * SharedPreferences file for each screen, and reads them back. Each getter reads and deserializes
 * the stored value again, so it returns the most recently saved state.
 */
package com.solvolio.commonlogos.library.resources.presenter

import android.content.Context
import android.content.SharedPreferences
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

class StateSaver(screenName: String) {
    /**
     * Each screen name gets its own preferences file; for example, "Books" uses "Books_LIBRARY".
     */
    private val cacheName = "${screenName}_LIBRARY"
    companion object {
        private const val LIBRARY_STATE = "LIBRARY_STATE"
    }

    fun saveState(facetTerms: List<FacetTerm>, searchFilter: String) {
        val stateDto = StateDto(facetTerms, searchFilter)
        val serializedDto = JsonUtility.toJson(stateDto)
        // commit writes synchronously, so the state is on disk before saveState returns.
        getSharedPreferences().edit()
            .putString(LIBRARY_STATE, serializedDto)
            .commit()
    }

    /**
     * When nothing has been saved, these return an empty list and an empty string.
     */
    fun getRestoredFiltersAppliedList(): List<FacetTerm> = restoreDto()?.facetTerms ?: listOf()
    fun getRestoredSearchFilter(): String = restoreDto()?.searchFilter ?: ""

    private fun restoreDto(): StateDto? {
        // Returns null when no state has been stored under LIBRARY_STATE.
        val serializedDto = getSharedPreferences().getString(LIBRARY_STATE, null)
        return serializedDto?.let {
            JsonUtility.fromJson(it, StateDto::class.java)
        }
    }

    private fun getSharedPreferences(): SharedPreferences =
        ApplicationUtility.getApplicationContext()
            .getSharedPreferences(cacheName, Context.MODE_PRIVATE)

    data class StateDto(
        val facetTerms: List<FacetTerm>,
        val searchFilter: String
    )
}
