/*
 * Sets up a note style view: an empty id gets defaultStyle synchronously, while a real id loads
 * the note in a coroutine and shows its style on Dispatchers.Main.
 */
package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.viewinterface.INoteStyle
import com.solvolio.utility.StringUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IconPresenter(val view: INoteStyle) : CoroutineScopeBase() {
    private val noteDao = NoteDao()
    
    fun loadNote(noteId: String) {
        if (StringUtility.isNullOrEmpty(noteId)) {
            view.setUpStyle(NoteIconStyle.defaultStyle)
            return
        }

        launch(defaultErrorHandler) {
            val note = noteDao.getNoteById(noteId)
            // A stored note with no style maps to emptyStyle, not defaultStyle, so only new notes
            // get the preset.
            val style = if (note.style != null) NoteIconStyle(note.style) else NoteIconStyle.emptyStyle
            launch(Dispatchers.Main) {
                view.setUpStyle(style)
            }
        }
    }

    companion object
}
