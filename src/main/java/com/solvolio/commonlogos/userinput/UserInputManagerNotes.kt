/*
 * Reads and creates the notes that back input boxes, matching them by resource id and input id
 * through one NoteDao.
 */
package com.solvolio.commonlogos.userinput

import android.util.Log
import com.solvolio.notes.model.NoteDao

class UserInputManagerNotes private constructor() {
    private val noteDao = NoteDao()

    fun getInputValue(resourceId: String, inputId: String): String {
        val note = noteDao.getNoteForInputBox(resourceId, inputId)
        // A missing note, content or rich text each yield an empty string.
        return note?.content?.richText ?: ""
    }

    fun getOrCreateUserInputNoteId(
        resourceId: String,
        resourceVersion: String,
        inputId: String,
        offset: Int
    ): String {
        // An existing note is returned unchanged; resourceVersion and offset are stored only when
        // a new empty note is created.
        var note = noteDao.getNoteForInputBox(resourceId, inputId)
        if (note != null) {
            Log.d(TAG, "Updating note with id: $inputId offset $offset")
        } else {
            Log.d(TAG, "Creating note with id: $inputId offset $offset")
            note = noteDao.createNoteForInputBox(resourceId,resourceVersion,inputId, offset, "")
        }
        return note.id
    }

    companion object {
        private const val TAG = "UserInputManagerNotes"
        /**
         * With the private constructor, this is the only object, so every caller shares its
         * NoteDao.
         */
        val instance = UserInputManagerNotes()
    }
}
