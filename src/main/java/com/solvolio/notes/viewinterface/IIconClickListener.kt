package com.solvolio.notes.viewinterface

import com.solvolio.notes.model.NoteIconResource

/**
 * Clicks on an indicator icon.
 */
interface IIconClickListener {
    fun onIconClicked(noteIconResource: NoteIconResource)
}
