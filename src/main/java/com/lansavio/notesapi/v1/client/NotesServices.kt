/*
 * Maps each notes call onto a POST whose body is the request DTO and whose 2xx body Retrofit
 * decodes into the response type. Methods return Call instead of suspending, so HttpClientNotes
 * runs them with execute on the caller's thread. Paths have no leading slash, so Retrofit appends
 * them to the base URL's path, which must end in a slash: a base path of /api/ gives
 * /api/notes/find, while a path of /notes/find would replace the base path.
 */
package com.lansavio.notesapi.v1.client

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
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit service for the notes endpoints, relative to the notes service base URL.
 */
interface NotesServices {
    /**
     * Notes and notebooks each have find, get, create and edit paths of the same shape; markup has
     * only get.
     */
    @POST("notes/find")
    fun findNotes(@Body request: FindNotesRequestDto): Call<FindNotesResponseDto>

    @POST("notes/get")
    fun getNotes(@Body request: GetNotesRequestDto): Call<GetNotesResponseDto>

    @POST("notes/create")
    fun createNotes(@Body request: CreateNotesRequestDto): Call<CreateNotesResponseDto>

    @POST("notes/edit")
    fun editNotes(@Body request: EditNotesRequestDto): Call<EditNotesResponseDto>

    @POST("notebooks/find")
    fun findNotebooks(@Body request: FindNotebooksRequestDto): Call<FindNotebooksResponseDto>

    @POST("notebooks/get")
    fun getNotebooks(@Body request: GetNotebooksRequestDto): Call<GetNotebooksResponseDto>

    @POST("notebooks/create")
    fun createNotebooks(@Body request: CreateNotebooksRequestDto): Call<CreateNotebooksResponseDto>

    @POST("notebooks/edit")
    fun editNotebooks(@Body request: EditNotebooksRequestDto): Call<EditNotebooksResponseDto>

    @POST("markup/get")
    fun getNotesMarkup(@Body request: GetNotesMarkupRequestDto): Call<GetNotesMarkupResponseDto>
}
