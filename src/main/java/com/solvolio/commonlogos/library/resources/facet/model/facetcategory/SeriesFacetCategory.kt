/*
 * Builds series facet terms: each count row from SeriesFacetSql becomes a FacetTermCount whose
 * term uses the raw series value as both id and title, along with the filter statement
 * SeriesFacetSql returns for that value.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.SeriesFacetSql

class SeriesFacetCategory: FacetCategory {
    override val facetCategoryType = FacetCategoryType.SERIES

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> =
        seriesFacetSql.getFacetCounts(facetContext).map { series ->
            FacetTermCount(getFacetTermFromId(series.value), series.count)
        }

    fun getFacetTermFromId(id: String) = FacetTerm(facetCategoryType, id, id, seriesFacetSql.getResourceFilterForTermId(id))

    companion object {
        // Kept in the companion, so every SeriesFacetCategory shares one SeriesFacetSql.
        private val seriesFacetSql = SeriesFacetSql()
    }
}
