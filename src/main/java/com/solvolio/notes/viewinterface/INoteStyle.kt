package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteIconStyle

/**
 * The note icon style picker.
 */
interface INoteStyle {
    fun setUpStyle(noteIconStyle: NoteIconStyle)
}
