/*
 * Callbacks that set the picker from a note's style, expand an item, or close it.
 */
package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteIconStyle

/**
 * The highlight style picker.
 */
interface IHighlightStyle {
    fun setUpStyle(noteIconStyle: NoteIconStyle)
    fun expandItem(index: Int)
    fun dismissModal()
}
