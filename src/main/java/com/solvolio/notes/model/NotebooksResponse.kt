/*
 * Holds a list of notebook DTOs together with a nullable next-notebook key.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NotebookDto

data class NotebooksResponse(
    val notebookList: List<NotebookDto>,
    val nextNotebookKey: String?
)
