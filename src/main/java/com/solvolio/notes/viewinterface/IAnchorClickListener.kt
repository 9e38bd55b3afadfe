package com.solvolio.notes.viewinterface

import com.lansavio.notesapi.v1.models.NoteAnchorDto

/**
 * Clicks on a note's anchor row.
 */
interface IAnchorClickListener {
    fun onItemClick(noteAnchor: NoteAnchorDto)
    fun onItemRemove(noteAnchor: NoteAnchorDto)
}
