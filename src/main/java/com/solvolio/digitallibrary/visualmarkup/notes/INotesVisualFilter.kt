package com.solvolio.digitallibrary.visualmarkup.notes

import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.documents.contracts.notes.NoteInfo

/** A visual filter showing notes, which can tell the cached notes over a range. */
interface INotesVisualFilter {
    fun findCachedIntersectingNoteInfos(range: ResourceTextRange, highlightsOnly: Boolean): List<NoteInfo>
}
