/*
 * Builds sample notes-API requests, logs each one as pretty-printed JSON, sends it on a
 * GlobalScope coroutine, and logs the response that comes back. The single sample note is built
 * once in init and reused by every createNotes call, and allNoteFields is the requested field list
 * for both calls. Callers get no result or completion signal; the only output is logcat lines
 * under TAG.
 */
package com.lansavio.notesapi.v1

import android.util.Log

import com.lansavio.notesapi.v1.models.CreateNotesRequestDto
import com.lansavio.notesapi.v1.models.FindNotesRequestDto
import com.lansavio.notesapi.v1.models.NoteContentDto
import com.lansavio.notesapi.v1.models.NoteDto
import com.lansavio.notesapi.v1.models.NoteField
import com.lansavio.notesapi.v1.models.NoteKind
import com.fasterxml.jackson.databind.ObjectMapper
import com.solvolio.commonlogos.CommonLogosServices

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object NotesApiTestUtility {

    private const val TAG = "NotesApiTestUtility"

    /**
     * Pretty-printing writer shared by every logJson call.
     */
    private val writer = ObjectMapper().writerWithDefaultPrettyPrinter()

    // All fields supported in NoteDto, used for the fields argument to NotesApi requests
    private val allNoteFields = listOf(
        NoteField.ID,
        NoteField.REVISION,
        NoteField.CREATED,
        NoteField.MODIFIED,
        NoteField.ISTRASHED,
        NoteField.ISDELETED,
        NoteField.NOTEKIND,
        NoteField.CONTENT,
        NoteField.STYLE,
        NoteField.ANCHORS,
        NoteField.TAGS,
        NoteField.PLACEMENT,
        NoteField.LABELS,
        NoteField.IMPORTID,
        NoteField.CLIPPING
    )

    /**
     * Assigned once in init and holds exactly one note.
     */
    private val sampleNotes: List<NoteDto>

    init {
        // Only the note kind and rich-text content are set here; every other NoteDto field is left
        // as the builder has it.
        val noteDto = NoteDto.Builder().apply {
            noteKind = NoteKind.NOTE
            content = NoteContentDto.Builder().apply {
                richText = "<Paragraph FlowDirection=\"LeftToRight\" FontSize=\"12\" " +
                        "xml:lang=\"en-us\" Margin=\"0,0,0,0\" TextAlignment=\"Left\"><Run Text=\"" +
                        "This is a sample note." +
                        "\" /></Paragraph>"
            }.build()
        }
        sampleNotes = listOf(noteDto.build())
    }

    /**
     * Serializes o with Jackson before logging, so a null o is logged as null and a serialization
     * failure is thrown to the calling coroutine.
     */
    internal fun logJson(prefix: String, o: Any?) {
        Log.i(TAG, "$prefix: ${writer.writeValueAsString(o)}")
    }

    fun findNotes() {
        // launch returns at once, so findNotes returns before the request is sent, and failures
        // inside the coroutine are not reported to the caller.
        GlobalScope.launch {
            // clipFieldData = false, fields = allNoteFields
            val request = FindNotesRequestDto(
                    null, null, null, null,
                    false,
                    allNoteFields,
                    null, null, null, null, null, null, null, null, null, null
            )

            logJson("Calling findNotes", request)
            // If getNotesApi() returns null, the call is skipped and response is null, which
            // logJson then logs as null.
            val response = CommonLogosServices.getNotesApi()?.findNotes(request)

            logJson("Called findNotes", response)
        }
    }

    fun createNotes() {
        GlobalScope.launch {
            // Sends the one-note sampleNotes list with allNoteFields as the fields to return; the
            // other two arguments are left null.
            val request = CreateNotesRequestDto(
                    sampleNotes,
                    null,
                    allNoteFields,
                    null
            )

            logJson("Calling createNotes", request)
            val response = CommonLogosServices.getNotesApi()?.createNotes(request)

            logJson("Called createNotes", response)
        }
    }
}
