/*
 * Callbacks the note editor view implements: showing a note with its anchors, last-edit value,
 * style and kind; saving, errors and navigation; and rich-text commands for formatting, alignment,
 * indentation, lists, text size, colours and typeface, plus opening the camera or photo library.
 */
package com.solvolio.notes.viewinterface

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteKind
import com.solvolio.notes.model.LastEditUnit
import com.solvolio.notes.model.NoteIconStyle

/**
 * The note editor.
 */
interface INoteView {
    fun exitEditMode()
    fun isActive(): Boolean
    fun progressBarVisible(visible: Boolean)
    /**
     * The last-edit amount is a string paired with its LastEditUnit; contents, anchors and style
     * may be null, the kind may not.
     */
    fun setUpNote(
        contents: String?,
        noteAnchors: List<NoteAnchorDto>?,
        lastEdit: String,
        lastEditUnit: LastEditUnit,
        noteIconStyle: NoteIconStyle?,
        noteKind: NoteKind
    )
    fun setNewNoteStyle(noteIconStyle: NoteIconStyle)
    fun setNotebookTitle(title: String, notebookId: String)
    fun setNotebookTitleDefault()
    /**
     * Takes the whole nullable anchor list, whereas removeAnchor takes a single anchor.
     */
    fun updateAnchors(noteAnchors: List<NoteAnchorDto>?)
    fun removeAnchor(noteAnchor: NoteAnchorDto)
    /**
     * Receives the saved note's id.
     */
    fun noteSaved(noteId: String)
    fun noteError()
    fun previousScreen()
    fun goToScreen(worksheetIndex: Int, settings: String)
    fun addRichTextToNote(richTextXml: String)
    fun toggleBold()
    fun toggleItalic()
    fun toggleUnderline()
    fun toggleStrikeThrough()
    fun toggleSuperscript()
    fun toggleSubscript()
    fun clearFormatting()
    fun alignLeft()
    fun alignCenter()
    fun alignRight()
    fun increaseIndent()
    fun decreaseIndent()
    fun toggleBullets()
    fun toggleOrderedList()
    fun increaseTextSize()
    fun decreaseTextSize()
    /**
     * Colours are passed as Int values and the typeface as a string.
     */
    fun changeTextColor(color: Int)
    fun changeBackgroundColor(color: Int)
    fun changeTypeface(sinaiTypeface: String)
    fun openCamera()
    fun openPhotoLibrary()
    fun noInternetWarning()
}
