/*
 * Declares the notes and notebooks calls as request-to-result methods: each returns a
 * ServiceResult holding either the response DTO or the service error. getValue throws
 * ServiceException for the error, so a failure surfaces only when the value is read, not when the
 * method returns.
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

/**
 * Notes service calls. Each call blocks until the service answers.
 */
interface INotesApi {
    fun findNotes(request: FindNotesRequestDto): ServiceResult<FindNotesResponseDto>

    fun getNotes(request: GetNotesRequestDto): ServiceResult<GetNotesResponseDto>

    /**
     * HttpClientNotes also broadcasts the id of each note returned by this call and by editNotes,
     * before returning.
     */
    fun createNotes(request: CreateNotesRequestDto): ServiceResult<CreateNotesResponseDto>

    fun editNotes(request: EditNotesRequestDto): ServiceResult<EditNotesResponseDto>

    /**
     * Pages through notebooks: the next from one FindNotebooksResponseDto goes into the next
     * FindNotebooksRequestDto, and more tells whether another page exists.
     */
    fun findNotebooks(request: FindNotebooksRequestDto): ServiceResult<FindNotebooksResponseDto>

    fun getNotebooks(request: GetNotebooksRequestDto): ServiceResult<GetNotebooksResponseDto>

    fun createNotebooks(request: CreateNotebooksRequestDto): ServiceResult<CreateNotebooksResponseDto>

    /**
     * Takes one operation for all listed ids.
     */
    fun editNotebooks(request: EditNotebooksRequestDto): ServiceResult<EditNotebooksResponseDto>

    fun getNotesMarkup(request: GetNotesMarkupRequestDto): ServiceResult<GetNotesMarkupResponseDto>
}
