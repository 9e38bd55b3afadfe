/*
 * Produces the user-rating facet. It counts records for each non-null rating, highest rating
 * first, narrowed by the other active filter criteria. It also builds a where clause that limits
 * resources to one chosen rating.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import com.google.common.collect.ImmutableList
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.SqlStatement
import com.solvolio.digitallibrary.ValueCount

class UserRatingFacetSql : FacetSqlBase(), IFacetSql {

    /**
     * GROUP BY 1 and ORDER BY 1 use the first selected column, so each row pairs a rating with its
     * record count.
     */
    override fun getFacetCounts(facetContext: FacetContext): ImmutableList<ValueCount> =
        runSqlToGetCounts(
            "SELECT UserRating, count(*) FROM Records WHERE " +
                "UserRating IS NOT NULL ${getOtherFilterCriteria(facetContext, WherePrefix.AND)} " +
                "GROUP BY 1 ORDER BY 1 DESC")

    /**
     * The id goes into the clause unchanged, so an id of 4 yields UserRating = 4.
     */
    override fun getResourceFilterForTermId(id: String): SqlStatement =
        SqlStatement(where = "UserRating = $id")
}
