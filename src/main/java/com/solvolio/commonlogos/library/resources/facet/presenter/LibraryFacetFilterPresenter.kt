/*
 * Loads facet categories and their terms in a coroutine and keeps the full result. It then sends
 * label-filtered copies to the view on the main thread. loadFilters has to run first, because
 * filterFacets only narrows the list stored by the last load; before any load, it yields an empty
 * list.
 */
package com.solvolio.commonlogos.library.resources.facet.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.library.resources.facet.model.FacetCategoryTerms
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetFactory
import com.solvolio.commonlogos.library.resources.facet.viewinterface.ILibraryFacetFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LibraryFacetFilterPresenter(val view: ILibraryFacetFilter) : CoroutineScopeBase() {

    private val resourceDao = FacetFactory()
    /**
     * Unfiltered result of the last load. Each filter pass starts from this list, not from an
     * earlier filtered one, so a shorter search can bring terms back.
     */
    private var allFacetCategoryTerms: List<FacetCategoryTerms> = emptyList()

    fun loadFilters(context: FacetContext) {
        view.progressBarVisible(true)
        // Errors from fetching or filtering go to defaultErrorHandler, and the view is only
        // touched from Dispatchers.Main.
        launch(defaultErrorHandler) {
            allFacetCategoryTerms = resourceDao.getResourceFacets(context)
            // The label filter carried in the context is applied right away, so a reload keeps the
            // current search.
            val filtered = filterFacetCategoryTerms(context.facetLabelFilter)
            launch(Dispatchers.Main) {
                view.loadFacets(filtered)
                view.resetExpandableList()
                view.progressBarVisible(false)
            }
        }
    }

    fun filterFacets(filterSearch: String) {
        launch(defaultErrorHandler) {
            val filteredGroups = filterFacetCategoryTerms(filterSearch)
            launch(Dispatchers.Main) {
                view.loadFacets(filteredGroups)
                view.resetExpandableList()
            }
        }
    }

    // An empty search keeps every term; otherwise terms are matched by label, ignoring case.
    private fun filterFacetCategoryTerms(filterSearch: String): List<FacetCategoryTerms> {
        // Every category is kept even when none of its terms match, so the view gets one entry per
        // category, possibly with no terms.
        return allFacetCategoryTerms.map { categoryTerms ->
            FacetCategoryTerms(categoryTerms.categoryType,
                categoryTerms.terms.filter { filterSearch.isEmpty() || it.facetTerm.label.contains(filterSearch, true) })
        }
    }

}
