/*
 * Connects a notes web API and local note storage to the document viewer's notes contract.
 * loadNoteMarkup checks the visible text range and caches its milestones when the resource is not
 * local. It then requests every markup entry for that range in one call. Each returned markup
 * whose note has a style and a supported anchor becomes a NoteInfo bound to a text range built
 * under a per-resource lock. Count, popup, trash and highlight-style changes go to NoteDao, and
 * one shared instance is exposed through the companion object.
 */
package com.solvolio.notestool

import com.lansavio.notesapi.v1.models.GetNotesMarkupRequestDto
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteField
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NotesMarkupOverflow
import com.lansavio.notesapi.v1.models.NotesMarkupRangeDto
import com.lansavio.notesapi.v1.models.NotesMarkupSource
import com.lansavio.notesapi.v1.models.NotesResourceDto
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.documents.IPopupNote
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.documents.contracts.notes.INotesManager
import com.solvolio.documents.contracts.notes.NoteIndicatorKind
import com.solvolio.documents.contracts.notes.NoteInfo
import com.solvolio.documents.contracts.notes.NoteMarkupKind
import com.solvolio.documents.contracts.notes.PopupNote
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NotesToolColorUtil
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.CrashUtility

class NotesToolManager private constructor() : INotesManager {
    companion object {
        /**
         * Fields requested for each note returned alongside the markup; the markup loop reads the
         * id, the style and the anchors of those notes.
         */
        private val MARKUP_FIELDS: List<NoteField> = listOf(NoteField.ID, NoteField.PLACEMENT, NoteField.STYLE)
        val instance = NotesToolManager()
    }

    /**
     * May be null; loadNoteMarkup then skips the request and returns an empty list.
     */
    private val notesApi = CommonLogosServices.getNotesApi()
    private val noteDao = NoteDao()
    private val notesMilestoneCache: INotesToolMilestoneCache = CommonLogosServices.getNotesToolMilestoneCache()

    override fun loadNoteMarkup(target: ResourceMarkupTarget): List<NoteInfo> {
        val textRange = target.getTargetRegion().getTextRange()
        val resource = textRange.getResource()
        val noteInfos = ArrayList<NoteInfo>()
        // A negative offset or a zero or negative length logs a warning and returns the empty list
        // before any caching or request.
        if (textRange.getIndexedOffset() < 0 || textRange.getIndexedLength() <= 0) {
            CrashUtility.reportWarning(5, "NotesToolManager", "Invalid text range: " + textRange.saveToString())
            return noteInfos
        }

        // The cache entry is keyed by resource id, version, indexed offset and length, so a new
        // resource version gets its own entry.
        if (shouldCacheMilestones(resource)) {
            notesMilestoneCache.cache(resource.getResourceId(),
                          resource.getVersion(),
                          textRange.getIndexedOffset(),
                          textRange.getIndexedLength(),
                          target.getTargetRegion().getMilestones())
        }

        val requestBuilder = GetNotesMarkupRequestDto.Builder()
        requestBuilder.setNoteFields(MARKUP_FIELDS)
        val resourceMatchBuilder = NotesResourceDto.Builder()
        resourceMatchBuilder.setId(resource.getResourceId())
        resourceMatchBuilder.setVersion(resource.getVersion())
        requestBuilder.setResource(resourceMatchBuilder.build())
        requestBuilder.setRanges(listOf(NotesMarkupRangeDto(textRange.getIndexedOffset(), textRange.getIndexedLength())))
        requestBuilder.setSources(listOf(NotesMarkupSource.TEXTRANGE, NotesMarkupSource.REFERENCE, NotesMarkupSource.HEADWORD))
        // Request all markup for the range in a single page.
        requestBuilder.setLimit(java.lang.Integer.MAX_VALUE)

        // A null API or a null value from the call leaves the list empty.
        val response = notesApi?.getNotesMarkup(requestBuilder.build())?.getValue()
        if (response != null) {
            // If two notes share an id, the last one in the response wins; getValue below throws
            // if a markup names a note missing from this map.
            val notesById = response.getNotes().map { noteDto -> noteDto.getId() to noteDto }.toMap()
            for (markup in response.getMarkups()) {
                val note = notesById.getValue(markup.getNoteId())
                // Notes with neither an indicator nor a highlight produce no markup.
                if ((note.getStyle()?.getIndicator() == null) && (note.getStyle()?.getHighlight() == null)) {
                    continue
                }

                if (!NoteAnchorUtility.containsSupported(note.getAnchors())) {
                    continue
                }

                // A style without a color, or a note without a style, falls back to yellow.
                val color = note.getStyle()?.getColor() ?: NoteColor.YELLOW
                val backgroundColor = NotesToolColorUtil.getColor(color)
                // Overflow START or BOTH forces a hidden indicator; with END or no overflow, the
                // note's own indicator is parsed from its string form.
                val indicatorKind =
                    if (markup.getOverflow() === NotesMarkupOverflow.START || markup.getOverflow() === NotesMarkupOverflow.BOTH) NoteIndicatorKind.Hidden
                    else NoteIndicatorKind.fromJson(note.getStyle()?.getIndicator().toString())

                val markupKind = NoteMarkupKind.fromJson(note.getStyle()?.getHighlight()?.getValue())

                // The lock is per resource id and is released by use even if range creation
                // throws; markups whose range cannot be created are dropped.
                SinaiLock.lock(resource.getResourceId()).use {
                    val noteTextRange = resource.createTextRangeFromIndexedOffset(markup.getOffset(), markup.getLength(), WorkState.NONE)
                    if (noteTextRange != null) {
                        val noteInfo = NoteInfo(note.getId(), indicatorKind, backgroundColor, markupKind, note.getStyle()?.getMarkupStyle())
                        noteInfo.setTextRange(noteTextRange)
                        noteInfos.add(noteInfo)
                    }
                }
            }
        }

        return noteInfos
    }

    override fun noteCount(): Int = noteDao.getUntrashedNotesCount()

    override fun getPopupNote(noteId: String): IPopupNote {
        val note = NoteDao().getNoteById(noteId)
        // The popup carries the note id and the rich text of its content, or null when the note
        // has no content.
        return PopupNote(note.getId(), note.getContent()?.getRichText())
    }

    override fun trashNote(noteId: String) = noteDao.trashNote(noteId)

    override fun changeNoteHighlightStyle(noteId: String, activeMarkupStyle: VisualMarkupNamedStyle) {
        val style: String
        val highlight: NoteHighlight

        // An internal highlight style maps to HIGHLIGHT and a non-internal style maps to CUSTOM
        // with its path. The internal no-highlight style maps to NONE. Only CUSTOM stores a
        // non-empty style path.
        if (VisualMarkupInternalStyle.isInternalHighlightStyle(activeMarkupStyle)) {
            style = ""
            highlight = NoteHighlight.HIGHLIGHT
        } else if (!VisualMarkupInternalStyle.isInternalNoHighlightStyle(activeMarkupStyle)) {
            style = activeMarkupStyle.getStylePath()
            highlight = NoteHighlight.CUSTOM
        } else {
            style = ""
            highlight = NoteHighlight.NONE
        }

        noteDao.updateNoteHighlightStyle(noteId, style, highlight)
    }

    private fun shouldCacheMilestones(resource: Resource): Boolean {
        // Only non-local resources have their milestones cached.
        return !resource.isLocal()
    }
}
