package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteIndicator

/**
 * One indicator shape of the note style grid: its drawables, tint colour resource and state.
 */
data class NoteIconResource(
    val noteIndicator: NoteIndicator,
    val backgroundResource: Int,
    var color: Int,
    val foregroundResourceLight: Int,
    val foregroundResourceDark: Int,
    var useLightForeground: Boolean,
    var currentlySelected: Boolean
)
