package com.solvolio.notes.model

import com.solvolio.notes.view.NotesScreenType

/**
 * id, noteCount and notesScreenType may be null; only categories marked explicitly get a divider.
 */
data class NoteCategory(
    // The note category ID
    var id: String?,

    // The note category title
    var categoryTitle: String,

    var noteCount: Int?,

    // The note category icon
    var imageResource: Int,

    // The note category image color
    var imageColor: Int,

    var selected: Boolean,

    var notesScreenType: NotesScreenType?,

    // Show a divider after this category
    val showDividerAfter: Boolean = false
)
