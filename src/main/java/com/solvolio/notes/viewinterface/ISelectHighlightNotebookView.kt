package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteCategory

/**
 * The chooser of the notebook new highlights go into.
 */
interface ISelectHighlightNotebookView {
    fun loadNotebooks(notebooks: List<NoteCategory>, nextNotebookKey: String?)
}
