package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteColorResource

/**
 * Clicks on a colour swatch.
 */
interface IColorClickListener {
    fun onColorClick(noteColorResource: NoteColorResource)
}
