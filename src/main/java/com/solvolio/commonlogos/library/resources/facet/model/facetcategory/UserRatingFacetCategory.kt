/*
 * Turns user-rating counts into facet terms whose titles are localized star-count plurals. Each
 * rating value from UserRatingFacetSql is parsed as a number of stars, and the term also carries
 * the filter statement for that rating id.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.UserRatingFacetSql
import com.solvolio.utility.android.ApplicationUtility

class UserRatingFacetCategory: FacetCategory {
    override val facetCategoryType = FacetCategoryType.USER_RATING

    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> =
        userRatingFacetSql.getFacetCounts(facetContext).map { userRating ->
            FacetTermCount(getFacetTermFromId(userRating.value), userRating.count)
        }

    fun getFacetTermFromId(id: String): FacetTerm {
        // A non-numeric id is formatted as 0 stars, so a title is still produced while the term
        // keeps the original id.
        val numberStars = id.toIntOrNull() ?: 0

        // The count serves both to pick the plural form and to fill the format argument, e.g. 3
        // gives the plural string for 3 with 3 inserted.
        val facetCategoryTitle = ApplicationUtility.getApplicationContext().resources.getQuantityString(
            R.plurals.facets_stars, numberStars, numberStars
        )

        return FacetTerm(
            facetCategoryType,
            id,
            facetCategoryTitle,
            userRatingFacetSql.getResourceFilterForTermId(id)
        )
    }

    companion object {
        /**
         * One instance shared by all UserRatingFacetCategory objects.
         */
        private val userRatingFacetSql = UserRatingFacetSql()
    }
}
