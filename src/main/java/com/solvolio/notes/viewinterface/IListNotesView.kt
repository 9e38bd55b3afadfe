package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.Note

/**
 * The list of the notes at one place in a resource.
 */
interface IListNotesView {
    fun loadNotes(notes: List<Note>)
}
