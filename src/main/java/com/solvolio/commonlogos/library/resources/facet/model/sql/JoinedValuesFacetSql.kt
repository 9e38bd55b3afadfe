/*
 * Subclasses supply only the column name. Counting groups whole joined lists and then splits them
 * into single values, and filtering matches one whole value inside a list.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.ValueCount

/**
 * Facet counts over one tab-joined multi-valued column of the catalog's Records table.
 */
open class JoinedValuesFacetSql(private val column: String) : FacetSqlBase(), IFacetSql {
    override fun getFacetCounts(facetContext: FacetContext): List<ValueCount> {
        // For example, rows "A<tab>B" counted 3 and "B" counted 2 form separate groups, and
        // splitting them gives B 5 and A 3.
        val sql = "SELECT $column, count(*) FROM Records WHERE $column != '' " +
                "${getOtherFilterCriteria(facetContext, WherePrefix.AND)} GROUP BY 1"
        return DenormalisationCorrection.splitJoinedValues(runSqlToGetCounts(sql))
    }

    override fun getResourceFilterForTermId(id: String): SqlStatement =
        SqlStatement(column, DenormalisationCorrection.joinedValueClause(column, id))
}
