/*
 * Fetches note facets in a coroutine and passes them to the view, keeping the progress bar visible
 * only while the request runs. The bar is shown before launching. Every exit hides it on the main
 * dispatcher: success, a null result and an exception.
 */
package com.solvolio.notes.viewpresenter

import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.viewinterface.IFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FilterPresenter(val view: IFilter) : CoroutineScopeBase() {
    private val noteDao = NoteDao()

    fun loadFilters(
        search: String?,
        filterSearch: String?,
        notebookId: String?,
        trashed: Boolean,
        filtersAppliedList: List<NoteFacetFilterDto>
    ) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val noteFacetsDto = try {
                noteDao.getNoteFacets(search, filterSearch, notebookId, trashed, filtersAppliedList)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { view.progressBarVisible(false) }
                // The exception is rethrown after the bar is hidden, so it still reaches the error
                // handling of the launch.
                throw e
            }
            // A null result only hides the progress bar.
            noteFacetsDto?.let {
                    launch(Dispatchers.Main) {
                        // The view receives the facets as a mutable list. It then resets its
                        // expandable list, and only after that is the bar hidden.
                        view.loadFacets(noteFacetsDto.toMutableList())
                        view.resetExpandableList()
                        view.progressBarVisible(false)
                    }
                } ?: launch(Dispatchers.Main) { view.progressBarVisible(false) }
        }
    }

}
