/*
 * Offers a downloads facet with two terms: downloaded and not downloaded. getTermCounts reads
 * value/count rows from DownloadedFacetSql and replaces each value with one of two prebuilt terms
 * held in the companion object. Repeated lookups therefore reuse the same FacetTerm instances
 * rather than building new ones.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.DownloadedFacetSql
import com.solvolio.digitallibrary.ValueCount

class DownloadedFacetCategory : FacetCategory {
    override val facetCategoryType: FacetCategoryType
        get() = FacetCategoryType.DOWNLOADS

    override fun canShow(facetContext: FacetContext): Boolean {
        return super.canShow(facetContext)
    }

    override fun getFacetCategoryTerms(facetContext: FacetContext): FacetCategoryTerms {
        return super.getFacetCategoryTerms(facetContext)
    }

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> {
        val facetCounts: List<ValueCount> = downloadedFacetSql.getFacetCounts(facetContext)
        val facetTermCounts = ArrayList<FacetTermCount>(facetCounts.size)
        for (facetCount in facetCounts) {
            facetTermCounts.add(
                    FacetTermCount(getFacetTermFromId(facetCount.value), facetCount.count)
            )
        }
        return facetTermCounts
    }

    fun getFacetTermFromId(facetTermId: String): FacetTerm {
        // Only "1" counts as downloaded; any other value, not just "0", maps to the not-downloaded
        // term, whose id is "0". For example, a row with value "2" would be reported under id "0"
        // with its own count.
        return if (facetTermId == "1") {
            DOWNLOADED_FACET_TERM
        } else {
            NOT_DOWNLOADED_FACET_TERM
        }
    }

    companion object {
        private val downloadedFacetSql = DownloadedFacetSql()
        /**
         * Built once, when the companion is first initialized. The getString call runs then and
         * its result is kept for every later lookup. This term depends on downloadedFacetSql,
         * which is declared above it and so is already set.
         */
        private val DOWNLOADED_FACET_TERM = FacetTerm(
                FacetCategoryType.DOWNLOADS,
                "1",
                getString(R.string.library_facet_downloads_downloaded),
                downloadedFacetSql.getResourceFilterForTermId("1")
        )
        private val NOT_DOWNLOADED_FACET_TERM = FacetTerm(
                FacetCategoryType.DOWNLOADS,
                "0",
                getString(R.string.library_facet_downloads_not_downloaded),
                downloadedFacetSql.getResourceFilterForTermId("0")
        )
    }
}
