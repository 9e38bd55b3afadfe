package com.solvolio.commonlogos.library.resources.facet.model.sql

import android.database.DatabaseUtils
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.ValueCount

/**
 * A resource belongs to at most one series, so the Series column is grouped as it is.
 */
class SeriesFacetSql : FacetSqlBase(), IFacetSql {
    override fun getFacetCounts(facetContext: FacetContext): List<ValueCount> =
        runSqlToGetCounts(
            "SELECT Series, count(*) FROM Records WHERE Series IS NOT NULL AND Series != '' " +
                "${getOtherFilterCriteria(facetContext, WherePrefix.AND)} GROUP BY 1 ORDER BY 2 DESC")

    override fun getResourceFilterForTermId(id: String): SqlStatement =
        SqlStatement("Series", "Series = ${DatabaseUtils.sqlEscapeString(id)}")
}
