/*
 * Runs a library catalog search on a background loader and returns the results as a Cursor. The
 * filter text is parsed first: a leading "local:" prefix is stripped and restricts the search to
 * locally downloaded resources, and no connection imposes the same restriction. The remaining
 * constructor options go unchanged into a LibraryCatalogSearchOperation. Cursors are closed
 * through releaseResources. The two intent action strings name the start and stop of loading.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.Context
import android.database.Cursor
import android.util.Pair
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.LibraryCatalogSearchOperation
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.NetworkConnectivityUtility
import com.solvolio.utility.android.OurAsyncTaskLoader
import java.util.EnumSet

class LibraryLoader(context: Context, private val filterText: String, private val fields: ResourceFieldSet,
                    private val sortColumnValue: String, private val types: EnumSet<CommonResourceType>,
                    private val traitText: String, private val audio: Boolean, private val facetClauses: String)
    : OurAsyncTaskLoader<Cursor>(context) {

    override fun loadInBackgroundCore(): Cursor? {
        // For example, "local:genesis" gives ("genesis", true), while "genesis" gives ("genesis",
        // false).
        val filterInfo = parseFilterText(filterText)
        val filterInfoFilterText = filterInfo.first
        val filterInfoShowOnlyLocal = filterInfo.second
        // if the user explicitly requested local searching, or if no internet, include only local resources in the search
        val downloadStates = if (!filterInfoShowOnlyLocal && NetworkConnectivityUtility.isConnected(context)) {
            null
        }
        else {
            DownloadState.getLocalSet()
        }
        val queryParams = LibraryCatalogSearchOperation.Builder()
            .setDownloadStates(downloadStates)
            .setTypes(types)
            .setTraitText(traitText)
            .setAudio(audio)
            .setFilter(filterInfoFilterText)
            .setFields(fields)
            .setSortColumn(sortColumnValue)
            .setRecordIds(null)
            .setFacetClauses(facetClauses)
            .build()
        val libraryCatalog = CommonLogosServices.getLibraryCatalog()
        val cursor = libraryCatalog.getRecords(queryParams)
        if (cursor != null) {
            // reading the count makes the query run here
            cursor.count
        }
        // The result can be null when the catalog returns no cursor; the query has already run
        // otherwise.
        return cursor
    }

    override fun releaseResources(data: Cursor?) {
        // A null cursor or one that is already closed is left alone.
        if (data != null && !data.isClosed) {
            data.close()
        }
    }

    private fun parseFilterText(filterText: String): Pair<String, Boolean> {
        // Null or empty text yields an empty filter with no local restriction.
        if (StringUtility.isNullOrEmpty(filterText)) {
            return Pair.create("", false)
        }
        val isLocalRequested: Boolean
        val filterTextTrimmed: String
        // The prefix must be lowercase and at the very start. The remainder is not trimmed, so
        // "local: x" keeps its leading space in the filter.
        if (filterText.startsWith("local:")) {
            isLocalRequested = true
            filterTextTrimmed = filterText.substring("local:".length)
        }
        else {
            isLocalRequested = false
            filterTextTrimmed = filterText
        }
        return Pair.create(filterTextTrimmed, isLocalRequested)
    }

    override fun getLoadingFinishedIntentAction(): String =
        "LibraryLoader.LOADING_STOP"

    override fun getLoadingStartedIntentAction(): String =
        "LibraryLoader.LOADING_START"
}
