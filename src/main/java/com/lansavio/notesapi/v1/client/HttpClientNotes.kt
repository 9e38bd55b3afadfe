/*
 * Runs every notes and notebooks call through one helper. The helper builds a Retrofit service for
 * the notes base URI, executes the call on the caller's thread and folds the outcome into a
 * ServiceResult. A 2xx answer with a body becomes the value. Any other answer becomes an error
 * taken from the error body or the HTTP status, and an exception becomes a RequestFailed error
 * after it is logged. Creating and editing notes then broadcast the affected note ids. Only the
 * error reader is shared between calls.
 */
package com.lansavio.notesapi.v1.client

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.lansavio.facility.ServiceErrorDto
import com.lansavio.facility.ServiceException
import com.lansavio.notesapi.v1.models.CreateNotebooksRequestDto
import com.lansavio.notesapi.v1.models.CreateNotebooksResponseDto
import com.lansavio.notesapi.v1.models.CreateNotesRequestDto
import com.lansavio.notesapi.v1.models.CreateNotesResponseDto
import com.lansavio.notesapi.v1.models.EditNotebooksRequestDto
import com.lansavio.notesapi.v1.models.EditNotebooksResponseDto
import com.lansavio.notesapi.v1.models.EditNotesRequestDto
import com.lansavio.notesapi.v1.models.EditNotesResponseDto
import com.lansavio.notesapi.v1.models.FindNotebooksRequestDto
import com.lansavio.notesapi.v1.models.FindNotebooksResponseDto
import com.lansavio.notesapi.v1.models.FindNotesRequestDto
import com.lansavio.notesapi.v1.models.FindNotesResponseDto
import com.lansavio.notesapi.v1.models.GetNotebooksRequestDto
import com.lansavio.notesapi.v1.models.GetNotebooksResponseDto
import com.lansavio.notesapi.v1.models.GetNotesMarkupRequestDto
import com.lansavio.notesapi.v1.models.GetNotesMarkupResponseDto
import com.lansavio.notesapi.v1.models.GetNotesRequestDto
import com.lansavio.notesapi.v1.models.GetNotesResponseDto
import com.lansavio.notesapi.v1.models.NoteResultDto
import com.solvolio.architecture.RetrofitHelper
import com.solvolio.commonlogos.LogosBaseUri
import com.solvolio.utility.android.ApplicationUtility
import java.net.URL
import retrofit2.Call

/**
 * Client of the notes service over HTTP, at the notes base URI of the current server setting. A call that
 * fails (an error answer, or no answer at all) gives a result whose getValue throws the service error.
 */
class HttpClientNotes : INotesApi {
    override fun findNotes(request: FindNotesRequestDto): ServiceResult<FindNotesResponseDto> =
        call("findNotes") { it.findNotes(request) }

    override fun getNotes(request: GetNotesRequestDto): ServiceResult<GetNotesResponseDto> =
        call("getNotes") { it.getNotes(request) }

    /**
     * The results are read in a lambda so that announce can catch the ServiceException that value
     * throws for a failed call; reading them here would make createNotes throw instead of
     * returning its result.
     */
    override fun createNotes(request: CreateNotesRequestDto): ServiceResult<CreateNotesResponseDto> =
        call("createNotes") { it.createNotes(request) }.also { result -> announce { result.value.results } }

    override fun editNotes(request: EditNotesRequestDto): ServiceResult<EditNotesResponseDto> =
        call("editNotes") { it.editNotes(request) }.also { result -> announce { result.value.results } }

    override fun findNotebooks(request: FindNotebooksRequestDto): ServiceResult<FindNotebooksResponseDto> =
        call("findNotebooks") { it.findNotebooks(request) }

    override fun getNotebooks(request: GetNotebooksRequestDto): ServiceResult<GetNotebooksResponseDto> =
        call("getNotebooks") { it.getNotebooks(request) }

    /**
     * Notebook creation and editing announce nothing.
     */
    override fun createNotebooks(request: CreateNotebooksRequestDto): ServiceResult<CreateNotebooksResponseDto> =
        call("createNotebooks") { it.createNotebooks(request) }

    override fun editNotebooks(request: EditNotebooksRequestDto): ServiceResult<EditNotebooksResponseDto> =
        call("editNotebooks") { it.editNotebooks(request) }

    override fun getNotesMarkup(request: GetNotesMarkupRequestDto): ServiceResult<GetNotesMarkupResponseDto> =
        call("getNotesMarkup") { it.getNotesMarkup(request) }

    private fun <T> call(name: String, request: (NotesServices) -> Call<T>): ServiceResult<T> =
        try {
            // The base URI is read and Retrofit is built afresh on every call, so a changed server
            // setting applies to the next request.
            val services = RetrofitHelper().createRetrofit(URL(LogosBaseUri.getBaseUri().notesService))
                .create(NotesServices::class.java)
            val response = request(services).execute()
            val body = response.body()
            // A 2xx answer without a body, such as 204, takes the error branch; errorBody is null
            // then, so readError gives code 204 and a message of HTTP 204 plus the status text.
            if (response.isSuccessful && body != null) {
                ServiceResult(body, null)
            } else {
                ServiceResult(null, readError(response.errorBody()?.string(), response.code(), response.message()))
            }
        } catch (e: Exception) {
            // Any exception lands here: a malformed base URI, a network failure or a body that
            // cannot be decoded.
            Log.w(TAG, "Error making notes REST request $name.", e)
            ServiceResult(null, ServiceErrorDto(code = "RequestFailed", message = "Notes request $name failed: ${e.message}"))
        }

    /**
     * Sends "NoteUpdated" (extra "NoteId") for each note this app created or edited, as the notes sync does for
     * notes changed elsewhere, so the notes lists and the note markup in resource text load them again.
     */
    private fun announce(results: () -> List<NoteResultDto>?) {
        // A failed call makes value throw and a missing list gives null; either way nothing is
        // sent.
        val changed = try { results() } catch (e: ServiceException) { null } ?: return
        val broadcastManager = LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
        // Entries whose value or id is null are skipped; each remaining id gets its own broadcast,
        // duplicates included.
        changed.mapNotNull { it.value?.id }.forEach { broadcastManager.sendBroadcast(Intent("NoteUpdated").putExtra("NoteId", it)) }
    }

    /**
     * The service's error from the answer's body; the HTTP status when the body tells none.
     */
    private fun readError(body: String?, status: Int, statusMessage: String): ServiceErrorDto {
        val error = try {
            // A null or blank body skips parsing, and a parse failure also yields null, so a
            // malformed body only falls back to the status.
            if (body.isNullOrBlank()) null else errorReader.readValue(body, ServiceErrorDto::class.java)
        } catch (e: Exception) {
            null
        }
        // A parsed error without a message is dropped along with its code. Example: status 502
        // with text Bad Gateway and an HTML body gives code 502 and message HTTP 502 Bad Gateway.
        return if (error?.message != null) error else ServiceErrorDto(code = status.toString(), message = "HTTP $status $statusMessage")
    }

    companion object {
        private const val TAG = "HttpClientNotes"

        /**
         * Shared by all calls; unknown properties are ignored, so extra fields in an error body do
         * not fail parsing.
         */
        private val errorReader = jacksonObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
}
