package com.solvolio.notes.model

import com.solvolio.commonlogos.LogosServices
import com.solvolio.utility.android.ApplicationUtility

/**
 * Its fields are set up on first use, so the application context must already be available.
 */
object DefaultHighlightNotebookManager {
    private val settingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())
    private val noteDao = NoteDao()

    // This sentinel value is stored in the settings model when no default highlight notebook is set
    val NO_NOTEBOOK_ID = "NO_NOTEBOOK_ID"

    // This additional sentinel value is stored in the settings model to indicate that the default notebook
    // should be the same notebook chosen for the most recent highlight
    val LAST_CREATED_HIGHLIGHT_NOTEBOOK_ID = "LAST_CREATED_HIGHLIGHT_NOTEBOOK_ID"

    fun setDefaultNotebookId(id: String) {
        settingsModel.defaultHighlightNotebookId = id
    }

    fun getDefaultNotebookId(): String {
        // A never-set value reads the same as an explicit NO_NOTEBOOK_ID.
        return settingsModel.defaultHighlightNotebookId ?: NO_NOTEBOOK_ID
    }

    /**
     * Attempts to resolve the stored default notebook id to an actual notebookId.
     * Returns null for NO_NOTEBOOK_ID or if the notebook no longer exists.
     */
    fun getActualNotebookId(): String? {
        val defaultNotebookId = getDefaultNotebookId()
        // The sentinels are matched first, so they are never looked up as notebook ids.
        return when (defaultNotebookId) {
            // Returns null when there is no last highlight or it has no placement.
            LAST_CREATED_HIGHLIGHT_NOTEBOOK_ID -> noteDao.getLastCreatedHighlight()?.placement?.notebookId
            NO_NOTEBOOK_ID -> null
            else -> noteDao.getNotebookIfExists(defaultNotebookId)?.id
        }
    }
}
