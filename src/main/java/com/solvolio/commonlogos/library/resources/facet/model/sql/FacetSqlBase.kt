/*
 * Builds the shared SQL pieces that each facet query class appends after its own condition, and
 * runs finished queries against the library catalog for value counts. getOtherFilterCriteria
 * gathers the text filter, the resource-type filter, the audio-only flag and the where text of
 * every facet already applied, then passes them with the prefix to combineClauses.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.LibraryCatalogSqlHelper
import com.solvolio.digitallibrary.ValueCount

open class FacetSqlBase {
    protected val libraryCatalog: LibraryCatalog = CommonLogosServices.getLibraryCatalog()
    private val sqlHelper = LibraryCatalogSqlHelper()

    fun runSqlToGetCounts(sql:String): ImmutableList<ValueCount> {
        return libraryCatalog.getValueCounts(sql)
    }

    fun getOtherFilterCriteria(facetContext: FacetContext, prefix: WherePrefix): String {
        val resourceFilterClause = createResourceFilterClause(facetContext.resourceFilter)
        val typeClause = sqlHelper.getTypeClause(facetContext.resourceTypes)
        val audioClause = sqlHelper.getAudioClause(facetContext.audioOnly)
        // Each applied facet contributes its stored where text, and these are merged into one
        // clause before being joined with the other three.
        val termsWhereClause = facetContext.facetsAppliedList.map {
            it.resourceFilter.where
        }
        return combineClauses(
                arrayOf(resourceFilterClause, typeClause, audioClause, combineClauses(termsWhereClause)),
                prefix)
    }

    private fun createResourceFilterClause(input: String) : String {
        var result = ""
        // An empty filter adds no condition and leaves the result as the empty string.
        if (input.isNotEmpty()) {
            val searchAttr = sqlHelper.getSearchAttrFromFilter(input)
            // double any quote so the value stays inside the quoted literal
            val valueForSearchAttr = sqlHelper.removeFilterPrefix(input, searchAttr).replace("\"", "\"\"")
            result = " $searchAttr like \"%$valueForSearchAttr%\" "
        }
        return result
    }
}
