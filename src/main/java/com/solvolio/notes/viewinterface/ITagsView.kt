/*
 * Lets a tags editor be filled with the applied tags as chips and with tag lists carrying counts,
 * then updated one chip or one list row at a time.
 */
package com.solvolio.notes.viewinterface

import com.lansavio.notesapi.v1.models.NoteTagDto
import com.solvolio.notes.model.ChipNoteTag
import com.solvolio.notes.model.NoteTagCount

/**
 * The tags editor of one or several notes.
 */
interface ITagsView {
    fun setUpAppliedTags(noteTagsList: List<ChipNoteTag>)
    fun setUpTagsList(noteTagsList: List<NoteTagCount>)
    fun allTagsList(noteTagsList: List<NoteTagCount>)
    fun addAppliedTag(chipNoteTag: ChipNoteTag)
    fun removeExpandableItemView(noteTag: NoteTagCount)
    fun addExpandableItemView(noteTag: NoteTagDto)
}
