/*
 * Callbacks a notebook list view implements for loading state, lists of notebooks, trash counts,
 * new or changed notebooks, creating a note and selection.
 */
package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteCategory

/**
 * A list of notebooks (or the notes categories).
 */
interface INoteCategoriesView {
    fun setNoteNotebook(notebook: NoteCategory?)
    fun progressBarVisible(visible: Boolean)
    fun reloadItems()
    /**
     * The key that comes with the notebooks may be null.
     */
    fun load(notebooks: List<NoteCategory>, nextNotebookKey: String?)
    /**
     * Trash counts come as separate notebook and note totals.
     */
    fun loadTrashCount(numberOfNotebooks: Int, numberOfNotes: Int)
    fun loadNewNotebook(notebook: NoteCategory)
    fun createNewNote(noteId: String)
    fun selectItems(notebookId: String)
    fun updateNotebookItem(noteCategory: NoteCategory)
}
