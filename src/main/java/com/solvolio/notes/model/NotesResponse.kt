/*
 * Holds one page of notes and the key for fetching the next page.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteDto

data class NotesResponse(
    val notesList: List<NoteDto>,
    val nextNoteKey: String?,
)
