/*
 * Builds the pages of notebooks offered when choosing where new highlights go, and stores the
 * chosen default. load fetches a page through NoteDao on this coroutine scope with its error
 * handler and maps it with NotebookMapper. On the first page it puts two fixed entries ahead of
 * the fetched ones. It then flags the entry matching the stored default id and hands the list and
 * next-page key to the view on the main dispatcher. The fixed entries are fields, so their
 * selected flags carry over between loads.
 */
package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.notes.model.DefaultHighlightNotebookManager
import com.solvolio.notes.model.NoteCategory
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NotebookMapper
import com.solvolio.notes.view.Constants
import com.solvolio.notes.viewinterface.ISelectHighlightNotebookView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SelectHighlightNotebookPresenter(val view: ISelectHighlightNotebookView) : CoroutineScopeBase() {
    private val lastCreatedHighlightNotebook = NoteCategory(DefaultHighlightNotebookManager.LAST_CREATED_HIGHLIGHT_NOTEBOOK_ID,
            getString(R.string.highlight_notebook_last_created), null, R.drawable.ic_menu_notebook,
            Constants.ICON_COLOR, false, null)
    private val noNotebook = NoteCategory(DefaultHighlightNotebookManager.NO_NOTEBOOK_ID,
            getString(R.string.highlight_notebook_no_notebook), null, R.drawable.ic_menu_no_notebook,
            Constants.ICON_COLOR, false, null, true)
    /**
     * The same two instances are reused on every first page, always in this order.
     */
    internal val staticNotebooks = listOf(lastCreatedHighlightNotebook, noNotebook)
    /**
     * Internal and reassignable, so code in the same module can replace the DAO and mapper before
     * load runs.
     */
    internal var noteDao = NoteDao()
    internal var notebookMapper = NotebookMapper()

    fun load(nextNotebookKey: String?, color: Int, search: String) {
        launch(defaultErrorHandler) {
            val result = noteDao.getNotebooks(nextNotebookKey, search, false)
            var notebooks = notebookMapper.fromNotebookDtoList(result.notebookList, color)
            // the static entries are only listed on the first page
            if (nextNotebookKey == null) {
                // Cleared first because these objects outlive each load; without it, an entry
                // flagged earlier would stay selected after the default changes.
                staticNotebooks.forEach { it.selected = false }
                notebooks = staticNotebooks + notebooks
            }

            val defaultNotebookId = DefaultHighlightNotebookManager.getDefaultNotebookId()
            // For example, if the stored default is NO_NOTEBOOK_ID, the no-notebook entry is
            // flagged on the first page and no entry on later pages.
            notebooks.filter { it.id == defaultNotebookId }.forEach { it.selected = true }

            launch(Dispatchers.Main) {
                view.loadNotebooks(notebooks, result.nextNotebookKey)
            }
        }
    }

    fun setDefaultNotebook(id: String) {
        DefaultHighlightNotebookManager.setDefaultNotebookId(id)
    }

    companion object {
        /**
         * Resolves the two fixed ids straight to their labels; any other id is looked up through a
         * new NoteDao, and a notebook that no longer exists shows the no-notebook label.
         */
        fun getDefaultNotebookTitle(): String {
            val defaultNotebookId = DefaultHighlightNotebookManager.getDefaultNotebookId()
            return when (defaultNotebookId) {
                DefaultHighlightNotebookManager.LAST_CREATED_HIGHLIGHT_NOTEBOOK_ID -> getString(R.string.highlight_notebook_last_created)
                DefaultHighlightNotebookManager.NO_NOTEBOOK_ID -> getString(R.string.highlight_notebook_no_notebook)
                else -> NoteDao().getNotebookIfExists(defaultNotebookId)?.title ?:
                getString(R.string.highlight_notebook_no_notebook)
            }
        }
    }
}
