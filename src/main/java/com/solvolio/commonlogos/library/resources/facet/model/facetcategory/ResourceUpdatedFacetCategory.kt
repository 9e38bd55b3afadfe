/*
 * Offers the Resources Updated facet. ResourceUpdatedFacetSql counts records for each time-window
 * id, and each id maps to one of four terms built in advance. Each term's label comes from a
 * string resource and its filter comes from the same SQL object.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.ResourceUpdatedFacetSql

class ResourceUpdatedFacetCategory : FacetCategory {
    override val facetCategoryType = FacetCategoryType.RESOURCES_UPDATED

    /**
     * Counts keep the order the SQL returns. A window id the mapping does not know is still
     * counted, but under the 30-day term.
     */
    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> =
        updatedFacetSql.getFacetCounts(facetContext).map { facetCount ->
            FacetTermCount(getFacetTermFromId(facetCount.value), facetCount.count)
        }

    /**
     * "today", "7days" and "14days" have their own terms; any other id is the 30-day window.
     */
    fun getFacetTermFromId(facetTermId: String): FacetTerm {
        // For example, "14days" gives UPDATED_LAST_14_DAYS, while "30days" or an unknown id such
        // as "month" falls through to UPDATED_LAST_30_DAYS.
        return when (facetTermId) {
            "today" -> UPDATED_TODAY
            "7days" -> UPDATED_LAST_7_DAYS
            "14days" -> UPDATED_LAST_14_DAYS
            else -> UPDATED_LAST_30_DAYS
        }
    }

    companion object {
        // Declared before the terms, whose initialisers use it.
        private val updatedFacetSql = ResourceUpdatedFacetSql()
        /**
         * The terms are built once, when the companion initialises, so each label is read from its
         * string resource only at that moment.
         */
        private val UPDATED_TODAY = createTerm("today", R.string.library_facet_resources_today)
        private val UPDATED_LAST_7_DAYS = createTerm("7days", R.string.library_facet_resources_last_7_days)
        private val UPDATED_LAST_14_DAYS = createTerm("14days", R.string.library_facet_resources_last_14_days)
        private val UPDATED_LAST_30_DAYS = createTerm("30days", R.string.library_facet_resources_last_30_days)

        private fun createTerm(id: String, labelId: Int) = FacetTerm(
            FacetCategoryType.RESOURCES_UPDATED,
            id,
            getString(labelId),
            updatedFacetSql.getResourceFilterForTermId(id)
        )
    }
}
