/*
 * Callbacks a notes list view implements: loading state, notes with a next-note key, single-note
 * updates and removals, the notebook's title or an error, and navigation back or to a worksheet.
 */
package com.solvolio.notes.viewinterface;

import com.solvolio.notes.model.Note;

import java.util.List;

/**
 * A list of notes (all notes, a notebook's notes or the trashed notes).
 */
public interface INoteListView {
    boolean isActive();

    void progressBarVisible(boolean visible);

    void reloadItems();

    void updateNotebookTitle(String newNotebookTitle);

    void updateNote(Note note);

    /**
     * Removal takes only the note's id, while updateNote takes the whole Note.
     */
    void removeNote(String noteId);

    void load(List<Note> notes, String nextNoteKey);

    void notebookTitle(String title);

    void notebookError();

    void previousScreen();

    void createNewNote(String noteId);

    void goToScreen(int worksheetIndex, String settings);

    void selectItems(String noteId);
}
