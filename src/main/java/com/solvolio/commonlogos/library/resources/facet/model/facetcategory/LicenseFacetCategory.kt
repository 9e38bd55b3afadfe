/*
 * Provides a license facet with permanent and temporary terms, shown only on Android 8.0 (API 26)
 * and later. canShow checks the ENABLED flag before the interface's applied-category test.
 * getTermCounts maps LicenseFacetSql counts into terms whose labels come from getLabel.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import android.os.Build
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.LicenseFacetSql
import com.solvolio.digitallibrary.ValueCount

class LicenseFacetCategory : FacetCategory {
    override val facetCategoryType: FacetCategoryType
        get() = FacetCategoryType.LICENSE

    override fun getFacetCategoryTerms(facetContext: FacetContext): FacetCategoryTerms {
        return super.getFacetCategoryTerms(facetContext)
    }

    override fun canShow(facetContext: FacetContext): Boolean {
        // ENABLED is checked first, so on older devices the category is hidden whatever the
        // context holds, and super.canShow is not evaluated there. getTermCounts itself does not
        // consult the flag.
        return ENABLED && super.canShow(facetContext)
    }

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts: List<ValueCount> = licenseFacetSql.getFacetCounts(facetContext)
        val facetTermCounts = ArrayList<FacetTermCount>(facetCounts.size)
        for (facetCount in facetCounts) {
            facetTermCounts.add(
                    FacetTermCount(getFacetTermFromId(facetCount.value), facetCount.count)
            )
        }
        return facetTermCounts
    }

    fun getFacetTermFromId(facetTermId: String): FacetTerm {
        return FacetTerm(
                FacetCategoryType.LICENSE,
                facetTermId,
                getLabel(facetTermId),
                licenseFacetSql.getResourceFilterForTermId(facetTermId)
        )
    }

    private fun getLabel(facetTermId: String): String {
        // Only "permanent" gets the permanent label; any other id, known or not, is labelled
        // temporary.
        return if (facetTermId == "permanent") {
            getString(R.string.library_facet_license_permanent)
        } else {
            getString(R.string.library_facet_license_temporary)
        }
    }

    companion object {
        /**
         * Read once at companion initialization from the running device's SDK level. Unlike the
         * SQL helper, it is visible outside the class.
         */
        val ENABLED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        private val licenseFacetSql = LicenseFacetSql()
    }
}
