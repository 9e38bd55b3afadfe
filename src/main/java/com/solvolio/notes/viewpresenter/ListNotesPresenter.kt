package com.solvolio.notes.viewpresenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.notes.model.Note
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteMapper
import com.solvolio.notes.viewinterface.IListNotesView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ListNotesPresenter(val view: IListNotesView) : CoroutineScopeBase() {

    internal var notesDao = NoteDao()
    internal var noteMapper = NoteMapper()

    fun getNotes(noteIds: List<String>) {
        launch(defaultErrorHandler) {
            // Always get the notes from DB, don't use in-memory cache of notes.
            val notes = noteIds.map { noteId -> notesDao.getNoteById(noteId) }
            val notesFromDb: List<Note> = noteMapper.fromNoteDtoList(notes)

            // Filter only notes which we believe to have *Logos data anchor in them.
            val notesWithAnchors = notesFromDb.filter {
                // Only the first anchor is checked; notes with no anchors, or whose first anchor
                // has no text range, are dropped.
                val noteAnchor = it.noteAnchors?.firstOrNull()
                val notesAnchorTextRange = noteAnchor?.textRange
                notesAnchorTextRange != null
            }

            // The view is updated on the main dispatcher; an empty noteIds list still reaches it
            // as an empty list.
            launch(Dispatchers.Main) {
                view.loadNotes(notesWithAnchors)
            }
        }
    }
}
