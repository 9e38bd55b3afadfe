package com.solvolio.notes.viewinterface

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.solvolio.notes.model.Note

/**
 * Clicks on a row of a notes list.
 */
interface INoteClickListener {
    fun onNoteClick(note: Note)
    fun onNoteLongClick(note: Note)
    fun onNoteAnchorClicked(noteAnchor: NoteAnchorDto)
    fun updateSelectionCount(count: Int)
}
