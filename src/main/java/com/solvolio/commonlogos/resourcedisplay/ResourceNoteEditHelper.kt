/*
 * Starts note and highlight work from a resource display. Some calls only open a style-selection
 * or style-update screen; the others create a note through a new NoteDao inside a GlobalScope
 * coroutine, so they return before the note exists. Calls that then show the new note launch a
 * second coroutine on Dispatchers.Main, which runs only after the DAO call has returned the note
 * id. The object keeps no state between calls.
 */
package com.solvolio.commonlogos.resourcedisplay

import android.content.Context
import android.util.Log
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.navigation.NotesAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.notestool.HighlightStyleScreen
import com.solvolio.notestool.HighlightStyleUpdateScreen
import com.solvolio.notestool.NotesScreen
import com.solvolio.utility.android.CrashUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ResourceNoteEditHelper {
    /**
     * Only navigates and writes nothing. The !! throws if no ScreenNavigator is found for the
     * context.
     */
    fun createHighlight(
        resourceId: String?,
        version: String?,
        length: Int,
        offset: Int,
        context: Context
    ) {
        ScreenNavigator.get(context)!!
            .buildNavigation(
                HighlightStyleScreen(resourceId, version, length, offset)
            )
            .excludeFromHistory()
            .go()
    }

    fun createHighlightForTextRange(
        textRange: ResourceTextRange,
        style: String?,
        markupStyle: VisualMarkupNamedStyle?,
        notebookId: String?
    ) {
        val dao = NoteDao()
        // Picks the stored display style. A null markupStyle stays CUSTOM, an internal highlight
        // style gives HIGHLIGHT, an internal no-highlight style gives NONE, and any other named
        // style stays CUSTOM.
        var displayStyleValue = NoteHighlight.CUSTOM
        if (markupStyle != null) {
            if (VisualMarkupInternalStyle.isInternalHighlightStyle(markupStyle))
                displayStyleValue = NoteHighlight.HIGHLIGHT
            else if (VisualMarkupInternalStyle.isInternalNoHighlightStyle(markupStyle))
                displayStyleValue = NoteHighlight.NONE
        }
        // Runs on Dispatchers.Default. The notebook switch needs the id returned by the creation
        // call, so it must come after it; a null notebookId skips the switch.
        GlobalScope.launch {
            val noteDTO =
                dao.createNewHighlightForTextRange(textRange, style, displayStyleValue)
            notebookId?.let { notebookId ->
                dao.switchNotebook(noteDTO.id, notebookId)
            }
        }
    }

    fun createNoteForTextRange(textRange: ResourceTextRange, context: Context) {
        val dao = NoteDao()
        GlobalScope.launch {
            CrashUtility.logMessage(Log.DEBUG, "ResourcNoteEditHelper", "reading_selection_createNoteForTextRange")
            val noteDTO = dao.createNewNoteForTextRange(textRange)
            // Navigation moves back to the main thread. Unlike createHighlight, the ?. chain skips
            // navigation without an error when no navigator is found.
            GlobalScope.launch(Dispatchers.Main) {
                ScreenNavigator.get(context)?.buildNavigation(
                    NotesScreen(listOf(noteDTO.id))
                )?.excludeFromHistory()?.go()
            }
        }
    }

    /**
     * Follows the same create-then-navigate flow as createNoteForTextRange, but creates the note
     * from a reference string.
     */
    fun createNoteForReference(reference: String, context: Context) {
        val dao = NoteDao()
        GlobalScope.launch {
            val noteDTO = dao.createNewNoteForReference(reference)
            GlobalScope.launch(Dispatchers.Main) {
                ScreenNavigator.get(context)?.buildNavigation(
                    NotesScreen(listOf(noteDTO.id))
                )?.excludeFromHistory()?.go()
            }
        }
    }

    /**
     * Opens the style editor for an existing note by its id, without creating anything.
     */
    fun updateHighlightStyle(noteId: String, fragmentTitle: String, context: Context) {
        ScreenNavigator.get(context)!!
            .buildNavigation(
                HighlightStyleUpdateScreen(noteId, fragmentTitle)
            )
            .excludeFromHistory()
            .go()
    }

    fun createNoteWithText(noteRichText: String) {
        val dao = NoteDao()
        GlobalScope.launch {
            val noteDTO = dao.createNewNoteWithText(noteRichText)
            GlobalScope.launch(Dispatchers.Main) {
                // Opens the note through NotesAppCommand with the NOTE screen type name, so this
                // path needs no Context.
                NotesAppCommand(NotesScreenType.NOTE.name, noteDTO.id).execute()
            }
        }
    }
}
