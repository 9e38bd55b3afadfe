/*
 * Wraps a note tag as a chip term with a label and count.
 */
package com.solvolio.notes.model

import com.lansavio.notesapi.v1.models.NoteTagDto
import com.solvolio.architecture.facetfilter.viewinterface.IChipTerm

/**
 * A null tagCount gives chipCount the text "null".
 */
data class ChipNoteTag(
  val noteTag: NoteTagDto,
  val tagTitle: String,
  val tagCount: Int? = null,
  override val chipLabel: String = tagTitle,
  override val chipCount: String = tagCount.toString()
) : IChipTerm
