package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NotebookDto
import com.solvolio.commonlogos.R
import com.solvolio.notes.view.NotesScreenType

/**
 * Turns the notes service's notebooks into notebook rows, each showing the notebook icon in the given colour.
 */
class NotebookMapper {
    fun fromNotebookDtoList(notebookDtoList: List<NotebookDto>, color: Int): List<NoteCategory> {
        return notebookDtoList.map { fromNotebookDto(it, color) }
    }

    fun fromNotebookDto(notebookDto: NotebookDto, color: Int): NoteCategory {
        return NoteCategory(
            id = notebookDto.id,
            categoryTitle = notebookDto.title ?: "",
            noteCount = notebookDto.noteCount,
            imageResource = R.drawable.ic_menu_notebook,
            imageColor = color,
            selected = false,
            notesScreenType = NotesScreenType.NOTES_FOR_NOTEBOOK
        )
    }
}
