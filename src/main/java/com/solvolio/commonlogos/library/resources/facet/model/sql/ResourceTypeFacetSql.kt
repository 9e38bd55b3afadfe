/*
 * Queries the Records table for counts by Type and builds an exact-match filter for one type.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import android.database.DatabaseUtils
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.ValueCount

/**
 * Counts records by their catalog Type string, most common first.
 */
class ResourceTypeFacetSql : FacetSqlBase(), IFacetSql {
    /**
     * Rows with a null or empty Type are left out. The clause from getOtherFilterCriteria follows
     * after AND, before the grouping and ordering.
     */
    override fun getFacetCounts(facetContext: FacetContext): List<ValueCount> =
        runSqlToGetCounts(
            "SELECT Type, count(*) FROM Records WHERE Type IS NOT NULL AND Type != '' " +
                "${getOtherFilterCriteria(facetContext, WherePrefix.AND)} GROUP BY 1 ORDER BY 2 DESC")

    /**
     * sqlEscapeString wraps the id in single quotes and doubles any quotes inside it.
     */
    override fun getResourceFilterForTermId(id: String): SqlStatement =
        SqlStatement("Type", "Type = ${DatabaseUtils.sqlEscapeString(id)}")
}
