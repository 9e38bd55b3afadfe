/*
 * Resolves which highlight style a highlight editor view shows, and saves highlight notes and
 * their styles through NoteDao. loadNote picks a preset style when there is no note id, and
 * otherwise reads the stored note's style. createHighlight creates the note, moves it to the
 * highlights notebook when one is known, then closes the modal. Work is launched with
 * defaultErrorHandler, and view updates that follow DAO calls are relaunched on Dispatchers.Main.
 */
package com.solvolio.notes.viewpresenter

import com.lansavio.notesapi.v1.models.NoteDto
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.DefaultHighlightNotebookManager
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.viewinterface.IHighlightStyle
import com.solvolio.utility.StringUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HighlightStylePresenter(val view: IHighlightStyle) : CoroutineScopeBase() {
    private val noteDao = NoteDao()

    fun loadNote(noteId: String, createdFromResource: Boolean) {
        // With no stored note, the view is set up at once without a DAO call, using the recent
        // style when the note was created from a resource.
        if (StringUtility.isNullOrEmpty(noteId)) {
            view.expandItem(0)
            if (createdFromResource) {
                view.setUpStyle(NoteIconStyle.recentStyle)
            } else {
                view.setUpStyle(NoteIconStyle.defaultStyle)
            }
            return
        }
        launch(defaultErrorHandler) {
            val note = noteDao.getNoteById(noteId)
            // A note without a stored style gets emptyStyle, not a preset, so existing notes are
            // never shown with defaultStyle.
            val style: NoteIconStyle = if (note.style != null) {
                NoteIconStyle(note.style)
            } else {
                NoteIconStyle.emptyStyle
            }
            launch(Dispatchers.Main) {
                view.expandItem(0)
                view.setUpStyle(style)
            }
        }
    }

    fun createHighlight(
        resourceId: String,
        resourceVersion: String,
        textRangeLength: Int,
        textRangeOffset: Int,
        style: String,
        highlightStyle: NoteHighlight
    ) {
        launch(defaultErrorHandler) {
            val note: NoteDto =
                noteDao.createNewHighlightWithStyle(resourceId, resourceVersion, textRangeLength, textRangeOffset, style, highlightStyle)
            val highlightsNotebookId: String? = DefaultHighlightNotebookManager.getActualNotebookId()
            // With no highlights notebook id, the note stays in whatever notebook
            // createNewHighlightWithStyle put it.
            if (highlightsNotebookId != null) {
                noteDao.switchNotebook(note.id, highlightsNotebookId)
            }
            // This is reached only if creation and any notebook switch finish without throwing, so
            // on failure the modal stays open.
            launch(Dispatchers.Main) {
                view.dismissModal()
            }
        }
    }

    fun updateNoteHighlightStyle(noteId: String, markupStyle: String, highlightStyle: NoteHighlight) {
        launch(defaultErrorHandler) {
            // The view is not notified here, whether the update succeeds or fails.
            noteDao.updateNoteHighlightStyle(noteId, markupStyle, highlightStyle)
        }
    }

    companion object
}
