/*
 * Records Notes panel screens in the shared back history and hands back navigation to the
 * section's back-navigation helper. updateHistory runs in a coroutine and looks for an entry with
 * the same screen name and id among the recent back history items. Depending on whether that entry
 * exists and whether the Notes panel is on top, it adds a new entry, removes and resubmits the old
 * one, or does nothing. goBack uses a SectionBackNavigation built over the same back history
 * manager that updateHistory writes to.
 */
package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.HistoryManager
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.app.SectionBackNavigation
import com.solvolio.commonlogos.app.getString
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NotesPanelArguments
import com.solvolio.notes.model.NotesPanelHistoryItem
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager
import kotlinx.coroutines.launch

/// Handles the history navigation within the main Notes panel.
class MainNotesHistoryPresenter(val worksheetSectionId: String) : CoroutineScopeBase() {
    // *** Privates ***
    private val noteDao = NoteDao()
    /**
     * These initializers run in declaration order, so each of the next two fields can be built
     * from the one before it.
     */
    private var historyManager: HistoryManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext())
    private var backHistoryManager: ReadingPanelBackHistoryManager = historyManager.panelBackHistoryManager
    private var sectionBackNavigation = SectionBackNavigation(worksheetSectionId, backHistoryManager)

    // *** Public methods ***
    fun updateHistory(notesScreen: NotesScreenType, id: String?) {
        launch(defaultErrorHandler) {
            // Returns early when back history has not loaded yet or the panel's worksheet section
            // is hidden, so no entry is recorded for a screen the user cannot see.
            if(!backHistoryManager.hasLoadedBackHistory() || !WorkspaceManager.isWorksheetSectionShown(worksheetSectionId)) // don't add history item for Notes panel if not open.
                return@launch

            val panelArguments = NotesPanelArguments(notesScreen.getScreenName(), id)
            val recentHistoryItems = backHistoryManager.getLastHistoryItems(BACK_HISTORY_SEARCH_DEPTH)
            val topHistoryItem = recentHistoryItems.firstOrNull()
            val isCurrentItemTop = worksheetSectionId == topHistoryItem?.worksheetSectionId // Effectively, check if Notes panel is top
            val existingHistoryItem = recentHistoryItems.firstOrNull { it.readingFeatureArguments.panelArguments == panelArguments }
            var topHistoryItemModified = false
            val addHistoryItem = existingHistoryItem == null
            // For example, if the Notes panel is on top and a match is at index 3, it is removed
            // and then submitted again below. A match at index 0 changes nothing. A match while
            // another panel is on top also changes nothing.
            if(isCurrentItemTop && existingHistoryItem != null && existingHistoryItem != recentHistoryItems[0]) {
                // Move the existing item for this screen back to the top.
                topHistoryItemModified = true
                backHistoryManager.removeBackHistoryItem(existingHistoryItem)
            }
            if(addHistoryItem || topHistoryItemModified) {
                val title = getTitle(notesScreen, id)
                val navigationId = backHistoryManager.getNextNavigationId()
                val historyItem = NotesPanelHistoryItem(title, worksheetSectionId, navigationId, NavigationSource.OTHER, panelArguments)
                backHistoryManager.submitBackHistoryItem(historyItem)
                // These screens go only into back history. All other screens are also sent to the
                // global history.
                if(notesScreen !in setOf(NotesScreenType.NOTE, NotesScreenType.GROUPS, NotesScreenType.LIST_NOTES)) // Don't add global history for note, groups and list notes screens.
                    historyManager.submitHistoryItemAsync(historyItem)
            }
        }
    }

    fun goBack(): Boolean {
        var success = sectionBackNavigation.goBack()
        return success
    }

    private fun getTitle(notesScreen: NotesScreenType, id: String?): String =
            when(notesScreen) {
                NotesScreenType.MAIN_CATEGORIES -> getString(R.string.notes)
                NotesScreenType.ALL_NOTES -> getString(R.string.notes_categories_all_notes)
                NotesScreenType.NOTEBOOKS -> getString(R.string.notes_categories_notebooks)
                NotesScreenType.TRASH -> getString(R.string.notes_categories_trash)
                NotesScreenType.TRASH_NOTES -> getString(R.string.notes_all_trashed_notes)
                NotesScreenType.TRASH_NOTEBOOKS -> getString(R.string.notes_notebooks_trashed_title)
                NotesScreenType.NOTE -> getString(R.string.note)
                // Shows the notebook's stored title when there is an id. A null id falls back to
                // the generic notebook title.
                NotesScreenType.NOTES_FOR_NOTEBOOK -> if(id != null) noteDao.getNotebook(id).title else getString(R.string.notes_notebook_title)
                else -> getString(R.string.notes)
            }

    companion object {
        /**
         * Matches older than 30 entries are not found, so the same screen is added again as a new
         * entry.
         */
        private const val BACK_HISTORY_SEARCH_DEPTH = 30
    }
}
