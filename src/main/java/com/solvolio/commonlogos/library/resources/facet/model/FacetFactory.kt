/*
 * Builds facet panel data for a context by asking a fixed set of facet categories for their terms.
 * Categories whose canShow rejects the context are dropped. Each remaining category then runs in
 * its own child coroutine inside one scope. Results come back in the declared category order, and
 * each category's work is wrapped in a timing log under one tag.
 */
package com.solvolio.commonlogos.library.resources.facet.model

import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.AudioFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.AuthorFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.DownloadedFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.LanguageFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.LicenseFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.PublisherFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.ResourceAddedFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.ResourceTypeFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.ResourceUpdatedFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.SeriesFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.SubjectFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.UserRatingFacetCategory
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.UserTagsFacetCategory
import com.solvolio.utility.logTimeTaken
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class FacetFactory {
    /**
     * The order of this list sets the order of the returned categories, because results are
     * awaited in list order rather than in completion order.
     */
    private val facetList: List<FacetCategory> = listOf(
            DownloadedFacetCategory(),
            AudioFacetCategory(),
            SubjectFacetCategory(),
            ResourceTypeFacetCategory(),
            UserTagsFacetCategory(),
            UserRatingFacetCategory(),
            LanguageFacetCategory(),
            AuthorFacetCategory(),
            SeriesFacetCategory(),
            PublisherFacetCategory(),
            LicenseFacetCategory(),
            ResourceUpdatedFacetCategory(),
            ResourceAddedFacetCategory()
    )

    private val TAG = "FacetFactory"

    // Computes each visible category's terms concurrently, then collects the results in list order.
    suspend fun getResourceFacets(facetContext: FacetContext): List<FacetCategoryTerms> = coroutineScope {
        // coroutineScope waits for every async child; if one getFacetCategoryTerms call throws,
        // the scope cancels the others and rethrows to the caller.
        facetList
            .filter { it.canShow(facetContext) }
            .map { facetCategory ->
                async {
                    // Wraps the category call in logTimeTaken under this class's tag, with the
                    // category type in the message template.
                    logTimeTaken(TAG, "${facetCategory.facetCategoryType} took %s") {
                        facetCategory.getFacetCategoryTerms(facetContext)
                    }
                }
            }.map { it.await() }
    }
}
