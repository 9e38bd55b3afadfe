package com.solvolio.documents.contracts.notes

import com.solvolio.commonlogos.documents.IPopupNote
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle

/**
 * The user's notes as resource views see them: markup for a piece of text, popups, trash and highlight style.
 */
interface INotesManager {
    fun loadNoteMarkup(target: ResourceMarkupTarget): List<NoteInfo>
    fun noteCount(): Int
    fun getPopupNote(noteId: String): IPopupNote
    fun trashNote(noteId: String)
    fun changeNoteHighlightStyle(noteId: String, activeMarkupStyle: VisualMarkupNamedStyle)
}
