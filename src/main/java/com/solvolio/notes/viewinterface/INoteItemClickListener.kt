package com.solvolio.notes.viewinterface

/**
 * Clicks on a note of the notes modal's list.
 */
interface INoteItemClickListener {
    fun onNoteClick(noteId: String)
}
