package com.solvolio.digitallibrary.search

import com.solvolio.utility.WorkState
import java.io.Closeable

/**
 * Runs searches: by offset (a page from a given index), by continuing after the last result, or into
 * a passage list; each service tells which of these it supports.
 */
interface ISearchService : Closeable {
    suspend fun search(settings: SearchSettings, fuzzy: Boolean, offset: Int, limit: Int, workState: WorkState?): SearchResultsData?

    suspend fun searchNext(settings: SearchSettings, fuzzy: Boolean, lastResult: SearchResultData?, limit: Int, workState: WorkState?): SearchResultsData?

    suspend fun saveAsPassageList(settings: SearchSettings, workState: WorkState?): SaveAsPassageListResultsData?

    fun supportsSearchFromOffset(): Boolean

    fun supportsSearchNext(): Boolean

    fun supportsSearchPassageList(): Boolean
}
