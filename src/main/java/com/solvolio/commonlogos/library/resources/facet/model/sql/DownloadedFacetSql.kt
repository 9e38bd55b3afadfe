/*
 * Splits records into downloaded and not-downloaded groups by counting on whether DownloadState is
 * in the local set, largest group first.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.ValueCount

class DownloadedFacetSql: FacetSqlBase(), IFacetSql {
    override fun getFacetCounts(facetContext: FacetContext): ImmutableList<ValueCount> {
        val sql =
            "SELECT DownloadState IN ($LOCAL_LIST), count(*) FROM Records ${getOtherFilterCriteria(facetContext, WherePrefix.WHERE)} GROUP BY 1 ORDER BY 2 DESC"

        return runSqlToGetCounts(sql)
    }

    override fun getResourceFilterForTermId(id: String): SqlStatement {
        // Id "1" is the true group from the count query; any other id, including "0", filters to
        // DownloadState 'REMOTE' only.
        return if (id == "1") {
            SqlStatement(null, "DownloadState IN ($LOCAL_LIST)")
        } else {
            SqlStatement(null, "DownloadState = 'REMOTE'")
        }
    }

    companion object {
        /**
         * Each local state name is single-quoted and joined with ", " for use inside IN (...).
         */
        private val LOCAL_LIST: String = DownloadState.getLocalSet().joinToString(", ") { "'${it.name}'" }
    }
}
