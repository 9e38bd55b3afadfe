package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteKind
import com.lansavio.notesapi.v1.models.NoteStyleDto
import com.solvolio.notes.view.NotesScreenType

/**
 * Mutable note state for one notes screen; contents, style and anchors may all be null.
 */
data class Note(
    var id : String,
    // Some notes do not have any contents
    var noteContents : String?,
    // Some notes do not have custom styling
    var noteStyle : NoteStyleDto?,
    var noteAnchors : List<NoteAnchorDto>?,
    var noteKind: NoteKind,
    var lastEditValue: String,
    var lastEditUnit: LastEditUnit,
    var notesScreenType: NotesScreenType
)
