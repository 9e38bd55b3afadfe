/*
 * Offers a facet for when resources were added: today, or within the last 7, 14 or 30 days.
 * getTermCounts reads value/count rows from ResourceAddedFacetSql and swaps each value for one of
 * four prebuilt terms in the companion object. Each of those terms pairs its id with a localized
 * label and with the filter the SQL helper builds for that id.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.ResourceAddedFacetSql
import com.solvolio.digitallibrary.ValueCount

class ResourceAddedFacetCategory : FacetCategory {
    override val facetCategoryType: FacetCategoryType
        get() = FacetCategoryType.RESOURCES_ADDED

    override fun canShow(facetContext: FacetContext): Boolean {
        return super.canShow(facetContext)
    }

    override fun getFacetCategoryTerms(facetContext: FacetContext): FacetCategoryTerms {
        return super.getFacetCategoryTerms(facetContext)
    }

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts: List<ValueCount> = addedFacetSql.getFacetCounts(facetContext)
        val facetTermCounts = ArrayList<FacetTermCount>(facetCounts.size)
        for (facetCount in facetCounts) {
            facetTermCounts.add(
                    FacetTermCount(getFacetTermFromId(facetCount.value), facetCount.count))
        }
        return facetTermCounts
    }

    fun getFacetTermFromId(facetTermId: String): FacetTerm {
        // Matching is by exact string equality. "30days" and any unrecognized value both fall
        // through to the 30-day term, so a row with value "60days" would be counted under
        // "30days".
        return when (facetTermId) {
            "today" -> ADDED_TODAY
            "7days" -> ADDED_LAST_7_DAYS
            "14days" -> ADDED_LAST_14_DAYS
            else -> ADDED_LAST_30_DAYS
        }
    }

    companion object {
        /**
         * Declared before the terms below because companion properties initialize in declaration
         * order and each term calls addedFacetSql. Moving it after them would leave it null while
         * they are constructed.
         */
        private val addedFacetSql = ResourceAddedFacetSql()
        /**
         * All four terms and their getString results are created once, on first use of the
         * companion, and reused for every later lookup.
         */
        private val ADDED_TODAY = FacetTerm(
                FacetCategoryType.RESOURCES_ADDED,
                "today",
                getString(R.string.library_facet_resources_today),
                addedFacetSql.getResourceFilterForTermId("today")
        )
        private val ADDED_LAST_7_DAYS = FacetTerm(
                FacetCategoryType.RESOURCES_ADDED,
                "7days",
                getString(R.string.library_facet_resources_last_7_days),
                addedFacetSql.getResourceFilterForTermId("7days")
        )
        private val ADDED_LAST_14_DAYS = FacetTerm(
                FacetCategoryType.RESOURCES_ADDED,
                "14days",
                getString(R.string.library_facet_resources_last_14_days),
                addedFacetSql.getResourceFilterForTermId("14days")
        )
        private val ADDED_LAST_30_DAYS = FacetTerm(
                FacetCategoryType.RESOURCES_ADDED,
                "30days",
                getString(R.string.library_facet_resources_last_30_days),
                addedFacetSql.getResourceFilterForTermId("30days")
        )
    }
}
