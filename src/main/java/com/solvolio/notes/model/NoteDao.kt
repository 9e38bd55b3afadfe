/*
 * Wraps a notes service client so the app can create, find, edit, trash and delete notes and
 * notebooks. Every public method builds request objects with their builders, sends them through
 * the client returned by requireNotesApi, reads the reply's value and usually returns the first
 * result or throws IllegalArgumentException when the result list is empty. Creating a plain note
 * takes two steps in order: getDefaultNoteTemplate reads style and placement from the most
 * recently created note, then saveNewNote creates the note and moves it into that notebook with a
 * second edit. Edits send a mostly empty NoteDto or NotebookDto together with fieldsToSet, which
 * names the fields taken from it. The only state kept between calls is the cached client.
 */
package com.solvolio.notes.model

import android.util.Log
import com.lansavio.notesapi.v1.client.INotesApi
import com.lansavio.notesapi.v1.models.CreateNotebooksRequestDto
import com.lansavio.notesapi.v1.models.CreateNotesRequestDto
import com.lansavio.notesapi.v1.models.EditNotebooksRequestDto
import com.lansavio.notesapi.v1.models.EditNotesRequestDto
import com.lansavio.notesapi.v1.models.FindNotebooksRequestDto
import com.lansavio.notesapi.v1.models.FindNotesRequestDto
import com.lansavio.notesapi.v1.models.FindNotesStartDto
import com.lansavio.notesapi.v1.models.GetNotebooksRequestDto
import com.lansavio.notesapi.v1.models.GetNotesRequestDto
import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteAnchorReferenceDto
import com.lansavio.notesapi.v1.models.NoteAnchorSettingsDto
import com.lansavio.notesapi.v1.models.NoteAnchorTextRangeDto
import com.lansavio.notesapi.v1.models.NoteAnchorTextRangeSettingsDto
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteContentDto
import com.lansavio.notesapi.v1.models.NoteDto
import com.lansavio.notesapi.v1.models.NoteFacetField
import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.lansavio.notesapi.v1.models.NoteFacetRequestDto
import com.lansavio.notesapi.v1.models.NoteFacetResponseDto
import com.lansavio.notesapi.v1.models.NoteFacetTermDto
import com.lansavio.notesapi.v1.models.NoteField
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.lansavio.notesapi.v1.models.NoteKind
import com.lansavio.notesapi.v1.models.NoteMoveOperationDto
import com.lansavio.notesapi.v1.models.NoteOperationDto
import com.lansavio.notesapi.v1.models.NoteSort
import com.lansavio.notesapi.v1.models.NoteStyleDto
import com.lansavio.notesapi.v1.models.NoteTagDto
import com.lansavio.notesapi.v1.models.NotebookDto
import com.lansavio.notesapi.v1.models.NotebookField
import com.lansavio.notesapi.v1.models.NotebookOperationDto
import com.lansavio.notesapi.v1.models.NotebookSort
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.digitallibrary.ResourceTextRange
import java.util.Locale
import java.util.Objects

/**
 * Holds no data of its own apart from the cached client, so one instance can be shared by any
 * number of callers that need notes or notebooks.
 */
class NoteDao {
    /**
     * Starts null and is filled on first use by requireNotesApi; every remote call in this class
     * reads it through that method rather than directly.
     */
    private var notesApi: INotesApi? = null

    companion object {
        /**
         * Every field a note can return, fifteen in all. Passed as noteFields on most requests so
         * that returned notes come back complete, which is what callers rely on when they read
         * style, anchors, placement or content from a result.
         */
        private val All_NOTE_FIELDS: List<NoteField> = mutableListOf(
            NoteField.ID, NoteField.REVISION, NoteField.CREATED, NoteField.MODIFIED, NoteField.ISTRASHED, NoteField.ISDELETED, NoteField.NOTEKIND, NoteField.CONTENT, NoteField.STYLE, NoteField.ANCHORS, NoteField.TAGS, NoteField.PLACEMENT, NoteField.LABELS, NoteField.IMPORTID, NoteField.CLIPPING)

        /**
         * The nine notebook fields requested when finding, creating or editing notebooks,
         * including NOTECOUNT, so returned notebooks carry their note count.
         */
        private val All_NOTEBOOK_FIELDS: List<NotebookField> = mutableListOf(
            NotebookField.ID, NotebookField.REVISION, NotebookField.CREATED, NotebookField.MODIFIED, NotebookField.ISTRASHED, NotebookField.ISDELETED, NotebookField.TITLE, NotebookField.IMPORTID, NotebookField.NOTECOUNT)
    }

    /**
     * Creates a single HIGHLIGHT note anchored to the given text range and returns the note the
     * service created. Any markup style passed here is sent as given. Throws
     * IllegalArgumentException if the service returns no created note.
     */
    fun createNewHighlightForTextRange(resourceTextRange: ResourceTextRange, newMarkupStyle: String?, newHighlightStyle: NoteHighlight): NoteDto {
        val anchorTextRange =
            NoteAnchorTextRangeDto.Builder().apply {
                // The lock on the resource id is held while the resource id, version, indexed
                // offset and length are read, so all four come from the same state of the
                // resource.
                var lock = SinaiLock.lock(resourceTextRange.resource.resourceId)
                try {
                    setResourceId(resourceTextRange.resource.resourceId)
                    setVersion(resourceTextRange.resource.version)
                    setOffset(resourceTextRange.indexedOffset)
                    setLength(resourceTextRange.indexedLength)
                } finally {
                    // Closing in finally releases the lock even when one of the setters throws.
                    lock.close()
                }
            }.build()
        // A text-range anchor only: reference and headword are explicitly null.
        val anchor = NoteAnchorDto.Builder().apply { setReference(null); setHeadword(null); setTextRange(anchorTextRange) }.build()
        val newHighlight = NoteDto.Builder().apply {
            setNoteKind(NoteKind.HIGHLIGHT)

            // New highlights are hidden in the notes panel
            val iconStyle = NoteStyleDto.Builder().apply {
                setIndicator(NoteIndicator.HIDDEN)
                setColor(NoteColor.YELLOW)
                setHighlight(newHighlightStyle)
                setMarkupStyle(newMarkupStyle)
            }
            setStyle(iconStyle.build())
            setAnchors(mutableListOf(anchor))
        }.build()
        // Only the single highlight is sent, so the result list holds at most the one created note
        // that is returned below.
        val request = CreateNotesRequestDto.Builder().apply {
            setNotes(mutableListOf(newHighlight))
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val createdHighlights = requireNotesApi().createNotes(request).value.results
        if (createdHighlights.isEmpty()) {
            throw IllegalArgumentException("Note creation failed")
        }

        // Recorded only after a successful create, because the empty-result case has already
        // thrown.
        CommonLogosServices.getAppRatingManager().addSignificantEvent("NewHightlightCreated")

        return createdHighlights[0].value
    }

    /**
     * Creates a NOTE anchored to the text range, styled like the most recently created note and
     * placed in that note's notebook when it had one.
     */
    fun createNewNoteForTextRange(resourceTextRange: ResourceTextRange): NoteDto {
        val anchorTextRange =
            NoteAnchorTextRangeDto.Builder().apply {
                // use closes the lock when the block ends, normally or by exception, with the same
                // effect as the try/finally in createNewHighlightForTextRange.
                SinaiLock.lock(resourceTextRange.resource.resourceId).use {
                    setResourceId(resourceTextRange.resource.resourceId)
                    setVersion(resourceTextRange.resource.version)
                    setOffset(resourceTextRange.indexedOffset)
                    setLength(resourceTextRange.indexedLength)
                }
            }.build()

        var anchor = NoteAnchorDto.Builder().apply { setReference(null); setHeadword(null); setTextRange(anchorTextRange) }.build()
        // Costs one extra find request before the create; see getDefaultNoteTemplate.
        val defaultNoteTemplate = getDefaultNoteTemplate()

        val newNote = NoteDto.Builder().apply {
            setNoteKind(NoteKind.NOTE)
            setStyle(defaultNoteTemplate.style)
            setAnchors(mutableListOf(anchor))

        }.build()

        // With a notebook id, the note is created first and then moved, so two requests reach the
        // service and the returned note is the moved one.
        return saveNewNote(newNote, defaultNoteTemplate.placement?.notebookId)
    }


    /**
     * Returns one page of up to 100 non-trashed-or-trashed notes (no trash flag is set here)
     * matching the search text and facet filters, newest modification first. Pass null as
     * nextNoteKey for the first page and the returned key for the next one.
     */
    fun findNotes(nextNoteKey: String?, search: String, facetFilters: List<NoteFacetFilterDto>?): NotesResponse {
        val findNotesStartDto = FindNotesStartDto.Builder().apply { setNoteKey(nextNoteKey) }.build()

        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            setNoteLimit(100)
            setStart(findNotesStartDto)
            setSort(NoteSort.MODIFIEDDESC)
            setFilters(facetFilters)
            setNoteFields(All_NOTE_FIELDS)
            setNoteTotalField(true)
            setQuery(search)
            // Uses the same anchor text-range settings as getNotesByIds, so anchors come back in
            // the same shape from both calls.
            setAnchorSettings(NoteAnchorSettingsDto(NoteAnchorTextRangeSettingsDto(true, false)))
            setUserLanguage(Locale.getDefault().language)
        }.build()
        val findNotesResponse = requireNotesApi().findNotes(findNotesRequest).value
        val validatedNotes = validateNotes(findNotesResponse.notes)
        // A key is returned only when the service reports more notes. Example: a reply with
        // moreNotes false gives a null key even if nextNoteKey holds text, which tells the caller
        // paging is done.
        val nextNoteKeyToReturn = if (findNotesResponse.getMoreNotes()) findNotesResponse.nextNoteKey else null

        return NotesResponse(validatedNotes, nextNoteKeyToReturn)
    }

    /**
     * Any failure, including a missing note, a network error or an unavailable service, is logged
     * as a warning and turned into null, so callers cannot tell these cases apart.
     */
    fun getNoteByIdIfExists(noteId: String): NoteDto? {
        var noteToReturn: NoteDto?
        try {
            noteToReturn = getNoteById(noteId)
        } catch (ex: Throwable) {
            Log.w(NoteDao::class.java.simpleName, "Exception getting Note probably because the note has been deleted", ex)
            noteToReturn = null
        }

        return noteToReturn
    }

    /**
     * Asks for one id and returns the first result; getNotesByIds has already thrown
     * IllegalArgumentException if nothing came back.
     */
    fun getNoteById(noteId: String) = getNotesByIds(mutableListOf(noteId))[0]

    /**
     * Fetches complete notes for the given ids. The list may be shorter than noteIds when some are
     * not returned, but it is never empty: an empty result throws.
     */
    fun getNotesByIds(noteIds: List<String>): MutableList<NoteDto> {
        val getNotesRequest = GetNotesRequestDto.Builder().apply {
            setNoteFields(All_NOTE_FIELDS)
            setIds(noteIds)
            setAnchorSettings(NoteAnchorSettingsDto(NoteAnchorTextRangeSettingsDto(true, false)))
        }.build()

        val getNotesResults = requireNotesApi().getNotes(getNotesRequest).value.results
        // An empty reply is treated as "not found" rather than returned, so callers of getNoteById
        // can index the first element directly.
        if (getNotesResults.isEmpty()) {
            throw IllegalArgumentException("Notes not found")
        }

        return getNotesResults.map { it.value }.toMutableList()
    }

    /**
     * Same paging contract as findNotes but restricted to trashed notes; it leaves the note limit
     * and anchor settings unset.
     */
    fun getTrashedNotes(search: String, nextNoteKey: String?, facetFilters: List<NoteFacetFilterDto>?): NotesResponse {
        val findNotesStartDto = FindNotesStartDto.Builder().apply { setNoteKey(nextNoteKey) }.build()

        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            setSort(NoteSort.MODIFIEDDESC)
            setFilters(facetFilters)
            setIsTrashed(true)
            setNoteFields(All_NOTE_FIELDS)
            setNoteTotalField(true)
            setQuery(search)
            setStart(findNotesStartDto)
            setUserLanguage(Locale.getDefault().language)
        }.build()

        val findNotesResponse = requireNotesApi().findNotes(findNotesRequest).value
        val validatedNotes = validateNotes(findNotesResponse.notes)
        val nextNoteKeyToReturn = if (findNotesResponse.getMoreNotes()) findNotesResponse.nextNoteKey else null

        return NotesResponse(validatedNotes, nextNoteKeyToReturn)
    }

    /**
     * Both counters delegate to getNotesCount, which reads the service's total rather than paging
     * through notes.
     */
    fun getTrashedNotesCount(): Int {
        return getNotesCount(true)
    }

    fun getUntrashedNotesCount(): Int {
        return getNotesCount(false)
    }

    /**
     * Returns trashed or untrashed notebooks whose title contains search, ignoring case. With an
     * empty search it returns one page of up to 100 notebooks plus the key for the next page; with
     * a non-empty search it keeps fetching until no key remains, so the result covers every page
     * and the returned key is null.
     */
    fun getNotebooks(nextNotebookKey: String?, search: String, trashed: Boolean): NotebooksResponse {
        // Trashed notebooks are listed newest modification first, untrashed ones by title.
        val sort = if(trashed) NotebookSort.MODIFIEDDESC else NotebookSort.TITLE
        val findNotebooksFromRequest = FindNotebooksRequestDto.Builder().apply {
            setLimit(100)
            setNext(nextNotebookKey)
            setSort(sort)
            setIsTrashed(trashed)
            setNotebookFields(All_NOTEBOOK_FIELDS)
            setUserLanguage(Locale.getDefault().language)
        }
        var moreNotebooks = true
        // The builder is kept so that later pages can be requested with the same settings and only
        // a new start key.
        var findNotebooksRequest = findNotebooksFromRequest.build()
        var nextNotebooksKey: String? = null
        val notebooks = mutableListOf<NotebookDto>()
        // While searching, keep fetching pages so the filter covers every notebook
        do {
            val findNotebooksResponse = requireNotesApi().findNotebooks(findNotebooksRequest).value
            moreNotebooks = findNotebooksResponse.getMore()
            if(moreNotebooks) {
                nextNotebooksKey = findNotebooksResponse.getNext()
                // Mutates the shared builder's next key and builds a fresh request from it; the
                // first request has already been built and is not affected.
                findNotebooksRequest = findNotebooksFromRequest
                                            .apply { setNext(nextNotebooksKey) }
                                            .build()
            } else {
                // When the service reports no more pages, the key is cleared, which both ends the
                // loop and tells the caller there is nothing more to fetch.
                nextNotebooksKey = null
            }
            val allNotebooks = findNotebooksResponse.getNotebooks()
            // A null title counts as an empty string. An empty search matches every title, because
            // every string contains the empty string.
            val matchingNotebooks = allNotebooks.filter { (it.getTitle() ?: "").contains(search, ignoreCase = true) }
            notebooks.addAll(matchingNotebooks)
        } while (search.length > 0 && !nextNotebooksKey.isNullOrEmpty())
        return NotebooksResponse(notebooks, nextNotebooksKey)
    }

    /**
     * Counts trashed notebooks by paging through all of them and adding up each page's size.
     * Example: pages of 100, 100 and 37 notebooks give 237. The loop ends only when the service
     * reports no more pages.
     */
    fun getTrashedNotebooksCount(): Int {
        var count = 0
        var moreNotebooks = true
        var nextNotebooksKey: String? = null
        while(moreNotebooks) {
            val findTrashedNotebooksRequest = FindNotebooksRequestDto.Builder().apply {
                setIsTrashed(true)
                setNext(nextNotebooksKey)
            }.build()
            val resp = requireNotesApi().findNotebooks(findTrashedNotebooksRequest)
            count += resp.value.notebooks.size
            nextNotebooksKey = resp.value.next
            moreNotebooks = resp.value.more
        }
        return count
    }

    /**
     * Throws NullPointerException when getNotebookIfExists returns null, whether the notebook is
     * missing or the request failed.
     */
    fun getNotebook(notebookId: String) = getNotebookIfExists(notebookId)!!

    /**
     * Returns the notebook, or null when the service returns no result or any exception is thrown;
     * failures are logged at error level.
     */
    fun getNotebookIfExists(notebookId: String): NotebookDto? {
        val getNotebooksRequest = GetNotebooksRequestDto.Builder().apply {
            setIds(listOf(notebookId))
            setNotebookFields(All_NOTEBOOK_FIELDS)
        }.build()

        var notebookToReturn: NotebookDto?
        try {
            val getNotebooksResults = requireNotesApi().getNotebooks(getNotebooksRequest).value.results
            // getOrNull turns an empty result list into null instead of an index exception.
            notebookToReturn = getNotebooksResults.getOrNull(0)?.value
        } catch(ex: Throwable) {
            Log.e(this.javaClass.simpleName,
                "Exception getting Notebook probably because the notebook has been deleted",
                ex)
            notebookToReturn = null
        }
        return notebookToReturn
    }

    /**
     * Same as findNotes apart from the page size and anchor settings, with an extra facet filter
     * that limits results to notes in the given notebook.
     */
    fun getNotesForNotebook(notebookId: String, nextNoteKey: String?, search: String, facetFilters: List<NoteFacetFilterDto>?): NotesResponse {
        val notebookFilter = NoteFacetFilterDto.Builder().apply { setField(
            NoteFacetField.NOTEBOOK); setValue(notebookId) }.build()
        // The notebook filter is added to a copy, so the caller's list stays as it was.
        val facetFiltersToUse: MutableList<NoteFacetFilterDto> = facetFilters?.toMutableList() ?: mutableListOf()
        // The notebook filter is appended after the caller's filters, so both apply together.
        facetFiltersToUse.add(notebookFilter)

        val findNotesStartDto = FindNotesStartDto.Builder().apply { setNoteKey(nextNoteKey) }.build()

        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            setSort(NoteSort.MODIFIEDDESC)
            setFilters(facetFiltersToUse)
            setNoteFields(All_NOTE_FIELDS)
            setNoteTotalField(true)
            setQuery(search)
            setStart(findNotesStartDto)
            setUserLanguage(Locale.getDefault().language)
        }.build()

        val findNotesResponse = requireNotesApi().findNotes(findNotesRequest).value
        val validatedNotes = validateNotes(findNotesResponse.notes)
        val nextNoteKeyToReturn = if (findNotesResponse.getMoreNotes()) findNotesResponse.nextNoteKey else null

        return NotesResponse(validatedNotes, nextNoteKeyToReturn)
    }

    /**
     * Returns every tag term used by untrashed notes, read from a single TAG facet. Only the TAGS
     * note field is requested, since the notes themselves are not read here.
     */
    fun getAllTags(): MutableList<NoteFacetTermDto> {
        val tagFacet = NoteFacetRequestDto.Builder().apply {
            setField(NoteFacetField.TAG)
            // Integer.MAX_VALUE as term limit asks for every tag term rather than the most
            // frequent ones.
            setTermLimit(Integer.MAX_VALUE)
        }.build()
        val findAllTags = FindNotesRequestDto.Builder().apply {
            setSort(NoteSort.MODIFIEDDESC)
            setFacets(listOf(tagFacet))
            setIsTrashed(false)
            setNoteFields(listOf(NoteField.TAGS))
            setNoteTotalField(true)
            setUserLanguage(Locale.getDefault().language)
        }.build()
        val allFacets = requireNotesApi().findNotes(findAllTags).value.facets
        // first throws NoSuchElementException if the reply contains no TAG facet; a TAG facet with
        // null terms gives an empty list.
        val tags = allFacets.first { it.field == NoteFacetField.TAG }.terms
        return tags ?: mutableListOf()
    }

    /**
     * Creates one notebook with only a title and returns the created notebook; throws
     * IllegalArgumentException naming the title if nothing was created.
     */
    fun createNotebook(notebookTitle: String) :NotebookDto {
        val newNotebook = NotebookDto.Builder().apply { setTitle(notebookTitle) }.build()
        val createNotebookRequest = CreateNotebooksRequestDto.Builder().apply {
            setNotebooks(listOf(newNotebook))
            setNotebookFields(All_NOTEBOOK_FIELDS)
            setUserLanguage(Locale.getDefault().language)
        }
        val createdNotebookResult = requireNotesApi().createNotebooks(createNotebookRequest.build()).value.results
        if (createdNotebookResult.isEmpty()) {
            throw IllegalArgumentException("Notebook not created with title: $notebookTitle")
        } else {
            return createdNotebookResult[0].value
        }
    }

    /**
     * Like createNewHighlightForTextRange but from raw range values, with no lock taken, and a
     * blank markup style is sent as null.
     */
    fun createNewHighlightWithStyle(resourceId: String?, version: String?, length: Int, offset: Int, newMarkupStyle: String, newHighlightStyle: NoteHighlight): NoteDto {
        var markupStyleToUse: String? = newMarkupStyle
        // Example: "" or "   " both become null; any other text is sent unchanged.
        if (newMarkupStyle.isNotBlank().not()) markupStyleToUse = null
        val anchorTextRange =
            NoteAnchorTextRangeDto.Builder().apply {
                setResourceId(resourceId)
                setVersion(version)
                setOffset(offset)
                setLength(length)
            }.build()
        val anchor = NoteAnchorDto.Builder().apply { setReference(null); setHeadword(null); setTextRange(anchorTextRange) }.build()
        val newHighlight = NoteDto.Builder().apply {
            setNoteKind(NoteKind.HIGHLIGHT)

            // New highlights are hidden in the notes panel
            val iconStyle = NoteStyleDto.Builder().apply {
                setIndicator(NoteIndicator.HIDDEN)
                setColor(NoteColor.YELLOW)
                setHighlight(newHighlightStyle)
                setMarkupStyle(markupStyleToUse)
            }
            setStyle(iconStyle.build())
            setAnchors(mutableListOf(anchor))
        }.build()
        val createNotesRequest = CreateNotesRequestDto.Builder().apply {
            setNotes(listOf(newHighlight))
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val createdHighlights = requireNotesApi().createNotes(createNotesRequest).value.results
        if (createdHighlights.isEmpty()) {
            throw IllegalArgumentException("Highlight creation failed")
        }

        CommonLogosServices.getAppRatingManager().addSignificantEvent("NewHightlightCreated")

        return createdHighlights[0].value
    }

    /**
     * Creates a NOTE with no anchors or content, styled and placed like the most recently created
     * note.
     */
    fun createNewDefaultNote(): NoteDto {
        val defaultNoteTemplate = getDefaultNoteTemplate()

        // no anchors or content
        val newNote = NoteDto.Builder().apply {
            setNoteKind(NoteKind.NOTE)
            setStyle(defaultNoteTemplate.style)
        }.build()

        return saveNewNote(newNote, defaultNoteTemplate.placement?.notebookId)
    }

    /**
     * The note may be moved twice: saveNewNote first moves it into the last note's notebook, then
     * a non-blank notebookId moves it again. A null or blank notebookId leaves the note where
     * saveNewNote put it.
     */
    fun createNoteInNotebook(notebookId: String?): NoteDto {
        val newNote = createNewDefaultNote()
        var noteToReturn = newNote
        if(!notebookId.isNullOrBlank()) {
            noteToReturn = switchNotebook(newNote.id, notebookId)
        }
        return noteToReturn
    }

    /**
     * Removes the first anchor matching noteAnchor from the note and writes the remaining anchors
     * back with a single ANCHORS edit, returning the edited note.
     */
    fun removeAnchor(noteId: String, noteAnchor: NoteAnchorDto): NoteDto {
        val note = getNoteById(noteId)
        // Two anchors match when their reference raw text, saved text-range value and headword
        // text are all equal, with null equal to null. Example: two reference-only anchors match
        // on the raw reference alone, since both have null text range and headword.
        val targetAnchorIndex = note.anchors.indexOfFirst {
                it.reference?.raw == noteAnchor.reference?.raw &&
                    it.textRange?.saved == noteAnchor.textRange?.saved &&
                    it.headword?.text == noteAnchor.headword?.text
        }
        // When no anchor matches, the list is unchanged but the edit is still sent.
        if(targetAnchorIndex != -1) {
            note.anchors.removeAt(targetAnchorIndex)
        }

        // Anchors with a looked-up text range are rebuilt from their basic range fields
        val builtAnchors = note.anchors?.map {
            if(it.textRange?.lookup != null) {
                // The rebuilt anchor keeps resource id, version, offset, length and input id and
                // drops everything else on the text range, with reference and headword set to
                // null.
                var anchor = NoteAnchorDto.Builder().apply {
                    setReference(null)
                    setHeadword(null)
                    setTextRange(
                        NoteAnchorTextRangeDto.Builder().apply {
                            setResourceId(it.textRange.resourceId)
                            setVersion(it.textRange.version)
                            setOffset(it.textRange.offset)
                            setLength(it.textRange.length)
                            setInputId(it.textRange.inputId)
                        }.build()
                    )
                }.build()
                anchor
            } else {
                it
            }
        } ?: mutableListOf()

        // A note with only anchors set; fieldsToSet below limits the edit to ANCHORS, so style,
        // content and placement are not sent.
        val note2 = NoteDto.Builder().apply {
            setAnchors(builtAnchors)
        }.build()
        val editNotePayload = NoteOperationDto.Builder().apply {
            setNote(note2)
            setFieldsToSet(mutableListOf(NoteField.ANCHORS))
        }.build()
        val editNotesPayload = EditNotesRequestDto.Builder().apply {
            setIds(listOf(noteId))
            setOperation(editNotePayload)
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val editedNotes = requireNotesApi().editNotes(editNotesPayload).value.results
        if (editedNotes.isEmpty()) {
            throw IllegalArgumentException("Note not found with id: $noteId")
        } else {
            return editedNotes[0].value
        }
    }

    /**
     * Creates a NOTE anchored to a reference string, with no headword or text range, using the
     * default style and placement.
     */
    fun createNewNoteForReference(reference: String?): NoteDto {

        val anchor =
            NoteAnchorDto.Builder().apply {
                setReference(NoteAnchorReferenceDto.Builder().apply { setRaw(reference) }.build())
                setHeadword(null)
                setTextRange(null)
            }.build()
        val defaultNoteTemplate = getDefaultNoteTemplate()
        val newNote = NoteDto.Builder().apply {
            setNoteKind(NoteKind.NOTE)
            setStyle(defaultNoteTemplate.style)
            setAnchors(mutableListOf(anchor))
        }.build()

        return saveNewNote(newNote, defaultNoteTemplate.placement?.notebookId)
    }

    /**
     * Creates a NOTE with the given rich text and a fixed style: box indicator, yellow, no
     * highlight. It does not use the default template, so no notebook move follows.
     */
    fun createNewNoteWithText(noteRichText: String?): NoteDto {
        val iconStyle = NoteStyleDto.Builder().apply {
            setIndicator(NoteIndicator.BOX)
            setColor(NoteColor.YELLOW)
            setHighlight(NoteHighlight.NONE)
        }
        var newNote = NoteDto.Builder().apply {
            setNoteKind(NoteKind.NOTE)
            setStyle(iconStyle.build())
            setContent(NoteContentDto.Builder().apply {setRichText(noteRichText) }.build())
       }.build()

        val request = CreateNotesRequestDto.Builder().apply {
            setNotes(mutableListOf(newNote))
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val createdNotes = requireNotesApi().createNotes(request).value.results
        if (createdNotes.isEmpty()) {
            throw IllegalArgumentException("Note creation failed")
        }

        CommonLogosServices.getAppRatingManager().addSignificantEvent("NewNoteCreated")

        return createdNotes[0].value
    }

    /**
     * A blank noteId creates a new note with the contents and style; otherwise only the existing
     * note's content is replaced and the style argument is ignored. Example: "" or "  " creates,
     * "abc" updates.
     */
    fun updateNoteContents(noteId: String, contents: String, noteIconStyle: NoteIconStyle) =
        if(noteId.isBlank())
            createNewNote(contents, noteIconStyle)
        else
            updateNoteRichText(noteId, contents)

    /**
     * Moves a note into a notebook, or takes it out of any notebook when notebookId is null or
     * blank, and returns the edited note.
     */
    fun switchNotebook(noteId: String, notebookId: String?): NoteDto {
        var operation: NoteOperationDto
        if (notebookId.isNullOrBlank()) {
            // Setting placement to null and naming PLACEMENT in fieldsToSet is how the note is
            // removed from its notebook.
            val note = NoteDto.Builder().apply { setPlacement(null) }.build()
            operation = NoteOperationDto.Builder().apply {
                setNote(note)
                setFieldsToSet(listOf(NoteField.PLACEMENT))
            }.build()
        } else {
            val noteMove = NoteMoveOperationDto.Builder().apply {
                setNotebookId(notebookId)
                setToEnd(true)     // Set the note to last in its notebook
            }.build()
            operation = NoteOperationDto.Builder().apply { setMove(noteMove) }.build()
        }
        val editNotesPayload = EditNotesRequestDto.Builder().apply {
            setIds(listOf(noteId))
            setOperation(operation)
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val editedNotes = requireNotesApi().editNotes(editNotesPayload).value.results
        if (editedNotes.isEmpty()) {
            throw IllegalArgumentException("Note not found with id: $noteId")
        } else {
            return editedNotes[0].value
        }
    }

    /**
     * Replaces only the notebook's title and returns the edited notebook.
     */
    fun renameNotebook(notebookId: String, updatedNotebookTitle: String): NotebookDto {

        val notebookToUpdate = NotebookDto.Builder().apply { setTitle(updatedNotebookTitle) }.build()

        val editNotebookPayload = NotebookOperationDto.Builder().apply {
            setNotebook(notebookToUpdate)
            setFieldsToSet(listOf(NotebookField.TITLE))
        }.build()
        val editNotebooksPayload = EditNotebooksRequestDto.Builder().apply {
            setIds(listOf(notebookId))
            setOperation(editNotebookPayload)
            setNotebookFields(All_NOTEBOOK_FIELDS)
        }.build()

        // Indexes the first result directly, so an empty reply throws IndexOutOfBoundsException
        // rather than IllegalArgumentException.
        return requireNotesApi().editNotebooks(editNotebooksPayload).value.results[0].value
    }

    /**
     * Changes the note's indicator and colour and keeps its current highlight and markup style,
     * which requires fetching the note first.
     */
    fun updateNoteIconStyle(noteId: String, noteIndicator: NoteIndicator, noteColor: NoteColor): NoteDto {
        val existingNote = getNoteById(noteId)
        // A note without a style falls back to NoteIconStyle.emptyStyle, so highlight and markup
        // are read from that instead.
        val existingStyle = if(existingNote.style != null) NoteIconStyle(existingNote.style) else NoteIconStyle.emptyStyle
        var markupStyleToUse: String? = existingStyle.markupStyle
        // A blank existing markup style is sent as null, as in createNewHighlightWithStyle.
        if (existingStyle.markupStyle.isNotBlank().not()) markupStyleToUse = null

        val iconStyle = NoteStyleDto.Builder().apply {
            setIndicator(noteIndicator)
            setColor(noteColor)
            setHighlight(existingStyle.highlight)
            setMarkupStyle(markupStyleToUse)
        }.build()

        val noteStyleUpdated = NoteDto.Builder().apply { setStyle(iconStyle) }.build()

        val editNotePayload = NoteOperationDto.Builder().apply {
            setNote(noteStyleUpdated)
            setFieldsToSet(mutableListOf(NoteField.STYLE))
        }.build()

        val editNotesPayload = EditNotesRequestDto.Builder().apply {
            setIds(listOf(noteId))
            setOperation(editNotePayload)
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val editedNotes = requireNotesApi().editNotes(editNotesPayload).value.results

        if (editedNotes.isEmpty()) {
            throw IllegalArgumentException("Note not found with id: $noteId")
        } else {
            return editedNotes[0].value
        }
    }

    /**
     * Mirror of updateNoteIconStyle: keeps indicator and colour, replaces highlight and markup
     * style, with a blank markup sent as null.
     */
    fun updateNoteHighlightStyle(noteId: String, newMarkupStyle: String, newHighlightStyle: NoteHighlight): NoteDto {
        val existingNote = getNoteById(noteId)
        val existingStyle = if(existingNote.style != null) NoteIconStyle(existingNote.style) else NoteIconStyle.emptyStyle
        var markupStyleToUse: String? = newMarkupStyle
        if (newMarkupStyle.isNotBlank().not()) markupStyleToUse = null

        val iconStyle = NoteStyleDto.Builder().apply {
            setIndicator(existingStyle.indicator)
            setColor(existingStyle.color)
            setHighlight(newHighlightStyle)
            setMarkupStyle(markupStyleToUse)
        }.build()

        val noteStyleUpdated = NoteDto.Builder().apply { setStyle(iconStyle) }.build()

        val editNotePayload = NoteOperationDto.Builder().apply {
            setNote(noteStyleUpdated)
            setFieldsToSet(mutableListOf(NoteField.STYLE))
        }.build()

        val editNotesPayload = EditNotesRequestDto.Builder().apply {
            setIds(listOf(noteId))
            setOperation(editNotePayload)
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val editedNotes = requireNotesApi().editNotes(editNotesPayload).value.results

        if (editedNotes.isEmpty()) {
            throw IllegalArgumentException("Note not found with id: $noteId")
        } else {
            return editedNotes[0].value
        }
    }

    /**
     * Appends a reference anchor to the note's anchors and writes the full list back with a single
     * ANCHORS edit, returning the edited note.
     */
    fun addReferenceAnchor(noteId: String, reference: String): NoteDto {
        val note = getNoteById(noteId)
        val anchor =
            NoteAnchorDto.Builder().apply {
                setReference(NoteAnchorReferenceDto.Builder().apply { setRaw(reference) }.build())
                setHeadword(null)
                setTextRange(null)
            }.build()

        val anchors = note.anchors ?: mutableListOf()
        // Adds to the list held by the fetched note itself when it has one, so the note object
        // from getNoteById is changed in place.
        anchors.add(anchor)
        // Anchors with a looked-up text range are rebuilt from their basic range fields
        val builtAnchors = anchors.map {
            if(it.textRange?.lookup != null) {
                var anchor = NoteAnchorDto.Builder().apply {
                    setReference(null)
                    setHeadword(null)
                    setTextRange(
                        NoteAnchorTextRangeDto.Builder().apply {
                            setResourceId(it.textRange.resourceId)
                            setVersion(it.textRange.version)
                            setOffset(it.textRange.offset)
                            setLength(it.textRange.length)
                            setInputId(it.textRange.inputId)
                        }.build()
                    )
                }.build()
                anchor
            } else {
                it
            }
        }

        val note2 = NoteDto.Builder().apply {
            setAnchors(builtAnchors)
        }.build()
        val editNotePayload = NoteOperationDto.Builder().apply {
            setNote(note2)
            setFieldsToSet(mutableListOf(NoteField.ANCHORS))
        }.build()
        val editNotesPayload = EditNotesRequestDto.Builder().apply {
            setIds(listOf(noteId))
            setOperation(editNotePayload)
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val editedNotes = requireNotesApi().editNotes(editNotesPayload).value.results
        if (editedNotes.isEmpty()) {
            throw IllegalArgumentException("Note not found with id: $noteId")
        } else {
            return editedNotes[0].value
        }
    }

    /**
     * Drops notes whose kind is null, logging a warning with their id, and keeps the order of the
     * rest in a new list.
     */
    private fun validateNotes(notes: MutableList<NoteDto>): MutableList<NoteDto> {
        val validNotes = mutableListOf<NoteDto>()
        for (note in notes) {
            if (note.noteKind == null) {
                Log.w(NoteDao::class.java.simpleName, "Unsupported Note Kind for note ${note.id}")
            } else {
                validNotes.add(note)
            }
        }
        return validNotes
    }

    /**
     * Adds one tag to every listed note in a single edit. Throws IllegalArgumentException only
     * when no note at all was edited.
     */
    fun addTag(noteIds: List<String>, noteTag: NoteTagDto) {
        val noteOperation = NoteOperationDto.Builder().apply {
            setTagsToAdd(listOf(noteTag)) }.build()
        val editNotesRequest = EditNotesRequestDto.Builder().apply {
            setIds(noteIds)
            setOperation(noteOperation)
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val editedNotes = requireNotesApi().editNotes(editNotesRequest).value.results
        if (editedNotes.isEmpty()) {
            throw IllegalArgumentException("Notes not found")
        }
    }

    /**
     * Removes one tag from every listed note in a single edit, with the same empty-result check as
     * addTag.
     */
    fun removeTag(noteIds: List<String>, noteTag: NoteTagDto) {
        val noteOperation = NoteOperationDto.Builder().apply {
            setTagsToRemove(listOf(noteTag)) }.build()
        val editNotesRequest = EditNotesRequestDto.Builder().apply {
            setIds(noteIds)
            setOperation(noteOperation)
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val editedNotes = requireNotesApi().editNotes(editNotesRequest).value.results
        if (editedNotes.isEmpty()) {
            throw IllegalArgumentException("Notes not found")
        }
    }

    /**
     * Moves one note to the trash.
     */
    fun trashNote(noteId: String) {
        trashNotes(listOf(noteId), true)
    }

    /**
     * Sets or clears the trashed flag on all listed notes at once; trash false restores them.
     */
    fun trashNotes(noteIds: List<String>, trash: Boolean) {
        val noteToTrash = NoteDto.Builder().apply { setIsTrashed(trash) }.build()
        val editNotePayload = NoteOperationDto.Builder().apply {
            setNote(noteToTrash)
            setFieldsToSet(mutableListOf(NoteField.ISTRASHED))
        }.build()
        val editNotesPayload = EditNotesRequestDto.Builder().apply {
            setIds(noteIds)
            setOperation(editNotePayload)
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val editedNotes = requireNotesApi().editNotes(editNotesPayload).value.results
        if (editedNotes.isEmpty()) {
            throw IllegalArgumentException("Notes not found")
        }
    }

    /**
     * Sets or clears the trashed flag on all listed notebooks and returns only the first edited
     * notebook.
     */
    fun trashNotebooks(notebookIds: List<String>, trash: Boolean): NotebookDto {
        val notebookToTrash = NotebookDto.Builder().apply { setIsTrashed(trash) }.build()
        val trashNotebookPayload = NotebookOperationDto.Builder().apply {
            setNotebook(notebookToTrash)
            setFieldsToSet(listOf(NotebookField.ISTRASHED))
        }.build()
        val editNotebooksPayload = EditNotebooksRequestDto.Builder().apply {
            setIds(notebookIds)
            setOperation(trashNotebookPayload)
            setNotebookFields(All_NOTEBOOK_FIELDS)
        }.build()

        val editedNotebook = requireNotesApi().editNotebooks(editNotebooksPayload).value.results
        if (editedNotebook.isEmpty()) {
            throw IllegalArgumentException("Notebooks not found")
        } else {
            return editedNotebook[0].value
        }
    }

    /**
     * Sets or clears the deleted flag, which is a separate field from the trashed flag used by
     * trashNotes.
     */
    fun deleteNotes(noteIds: List<String>, delete: Boolean) {
        val noteDto = NoteDto.Builder().apply { setIsDeleted(delete) }.build()
        val editNotePayload = NoteOperationDto.Builder().apply {
            setNote(noteDto)
            setFieldsToSet(mutableListOf(NoteField.ISDELETED))
        }.build()
        val editNotesPayload = EditNotesRequestDto.Builder().apply {
            setIds(noteIds)
            setOperation(editNotePayload)
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val editedNotes = requireNotesApi().editNotes(editNotesPayload).value.results
        if (editedNotes.isEmpty()) {
            throw IllegalArgumentException("Notes not found")
        }
    }

    /**
     * Sets or clears the deleted flag on all listed notebooks at once.
     */
    fun deleteNotebooks(notebookIds: List<String>, delete: Boolean) {
        val notebookDto = NotebookDto.Builder().apply { setIsDeleted(delete) }.build()
        val editNotebookPayload = NotebookOperationDto.Builder().apply {
            setNotebook(notebookDto)
            setFieldsToSet(listOf(NotebookField.ISDELETED))
        }.build()
        val editNotebooksPayload = EditNotebooksRequestDto.Builder().apply {
            setIds(notebookIds)
            setOperation(editNotebookPayload)
            setNotebookFields(All_NOTEBOOK_FIELDS)
        }.build()

        val editedNotebooks = requireNotesApi().editNotebooks(editNotebooksPayload).value.results
        if (editedNotebooks.isEmpty()) {
            throw IllegalArgumentException("Notebooks not found")
        }
    }

    /**
     * Returns facet counts for notes matching the search, trash state and filters, limited to one
     * notebook when notebookId is non-null. filterSearch is sent as the facet find text,
     * separately from the note query search.
     */
    fun getNoteFacets(search: String?, filterSearch: String?, notebookId: String?, trashed: Boolean, previousFilters: List<NoteFacetFilterDto>?): List<NoteFacetResponseDto> {
        var filtersToUse = previousFilters?.toMutableList()
        if (notebookId != null) {
            val notebookFilter = NoteFacetFilterDto.Builder().apply {
                setField(NoteFacetField.NOTEBOOK)
                setValue(notebookId)
            }.build()
            if (filtersToUse == null) {
                filtersToUse = mutableListOf()
            }
            // As in getNotesForNotebook, the notebook filter goes into a copy of previousFilters.
            filtersToUse.add(notebookFilter)
        }
        // Nine facets are requested, one per field, in a single find call.
        val facetFields = listOf(NoteFacetField.NOTEKIND,
                                 NoteFacetField.ANCHORRESOURCE,
                                 NoteFacetField.ANCHORBIBLEBOOK,
                                 NoteFacetField.ANCHORDATATYPE,
                                 NoteFacetField.TAG,
                                 NoteFacetField.NOTEBOOK,
                                 NoteFacetField.ANCHORKIND,
                                NoteFacetField.MODIFIED,
                                NoteFacetField.CREATED)
        val facets = mutableListOf<NoteFacetRequestDto>()
        for(field in facetFields) {
            val facetRequest = NoteFacetRequestDto.Builder().apply {
                setField(field)
                // Each facet returns at most 1000 terms.
                setTermLimit(1000)
            }.build()
            facets.add(facetRequest)
        }
        val findAllFacets = FindNotesRequestDto.Builder().apply {
            setSort(NoteSort.MODIFIEDDESC)
            setFacets(facets)
            setFilters(filtersToUse)
            setFacetFindText(filterSearch)
            setQuery(search)
            setIsTrashed(trashed)
            setNoteFields(All_NOTE_FIELDS)
            setNoteTotalField(true)
            setUserLanguage(Locale.getDefault().language)
        }.build()
        val facetResults = requireNotesApi().findNotes(findAllFacets).value.facets
        return facetResults
    }

    /**
     * Builds an unsaved template holding the style and placement of the most recently created
     * NOTE. When there is none, the style comes from NoteIconStyle.defaultStyle without a markup
     * style and the placement stays unset, so callers get a null notebook id.
     */
    fun getDefaultNoteTemplate(): NoteDto {
        val defaultNoteTemplate = NoteDto.Builder()

        // One find request, sorted by creation time, limited to one note.
        var lastCreatedNote = getLastCreatedNoteOfKind(NoteKind.NOTE)
        if (lastCreatedNote != null) {
            defaultNoteTemplate.setStyle(lastCreatedNote.style)
            defaultNoteTemplate.setPlacement(lastCreatedNote.placement)
        } else {
            val defaultStyle = NoteIconStyle.defaultStyle
            defaultNoteTemplate.setStyle(NoteStyleDto.Builder().apply {
                setIndicator(defaultStyle.indicator)
                setColor(defaultStyle.color)
                setHighlight(defaultStyle.highlight)
            }.build())
            defaultNoteTemplate.placement
        }

        return defaultNoteTemplate.build()
    }

    /**
     * The most recently created highlight, or null when there is none.
     */
    fun getLastCreatedHighlight(): NoteDto? {
        return getLastCreatedNoteOfKind(NoteKind.HIGHLIGHT)
    }

    /**
     * Returns the newest note of the given kind, or null. The filter value is the kind's value
     * string, and no trash flag is set on the request.
     */
    private fun getLastCreatedNoteOfKind(kind: NoteKind): NoteDto? {
        val findLastHighlightRequest = FindNotesRequestDto.Builder().apply {
            setNoteLimit(1)
            setFilters(listOf(NoteFacetFilterDto(NoteFacetField.NOTEKIND, kind.value, null)))
            setSort(NoteSort.CREATEDDESC)
            setNoteFields(All_NOTE_FIELDS)
        }.build()
        val allHighlights = requireNotesApi().findNotes(findLastHighlightRequest).value.notes
        // If the single returned note has a null kind, validateNotes drops it and the result is
        // null.
        return validateNotes(allHighlights).firstOrNull()
    }

    /**
     * Creates a NOTE with content and the caller's indicator, colour and highlight, with no markup
     * style or anchors. Unlike createNewNoteWithText it records no app rating event.
     */
    private fun createNewNote(contents: String, noteIconStyle: NoteIconStyle): NoteDto {
        val noteColor: NoteColor = noteIconStyle.color
        val noteHighlight: NoteHighlight = noteIconStyle.highlight
        val noteIndicator: NoteIndicator = noteIconStyle.indicator
        val newNote = NoteDto.Builder().apply {
            setNoteKind(NoteKind.NOTE)
            setContent(NoteContentDto.Builder().apply {
                setRichText(contents) }.build())

            val iconStyle = NoteStyleDto.Builder().apply {
                setIndicator(noteIndicator)
                setColor(noteColor)
                setHighlight(noteHighlight)
            }
            setStyle(iconStyle.build())
        }.build()
        val createNotesRequest = CreateNotesRequestDto.Builder().apply {
            setNotes(mutableListOf(newNote))
            setNoteFields(All_NOTE_FIELDS)
        }.build()
        val createdNotesResult = requireNotesApi().createNotes(createNotesRequest).value.results
        if (createdNotesResult.isEmpty()) {
            throw IllegalArgumentException("Note creation failed")
        } else {
            return createdNotesResult[0].value
        }
    }

    /**
     * Creates the note, records the rating event, then moves the created note when notebookId is
     * non-null, returning the final state of the note.
     */
    private fun saveNewNote(newNote: NoteDto, notebookId: String?): NoteDto {
        val createNotesRequest = CreateNotesRequestDto.Builder().apply {
            setNotes(mutableListOf(newNote))
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val createdNotes = requireNotesApi().createNotes(createNotesRequest).value.results
        if (createdNotes.isEmpty()) {
            throw IllegalArgumentException("Note creation failed")
        }

        CommonLogosServices.getAppRatingManager().addSignificantEvent("NewNoteCreated")

        var finalNote: NoteDto = createdNotes[0].value
        // If there is a placement, switch the notebook the new note is saved under
        if (notebookId != null) {
            finalNote = switchNotebook(finalNote.id, notebookId)
        }

        return finalNote
    }

    /**
     * Replaces only the note's rich-text content with a CONTENT edit and returns the edited note.
     */
    private fun updateNoteRichText(noteId: String, contents: String): NoteDto {
        val noteRichText = NoteDto.Builder().apply {
            setContent(NoteContentDto.Builder().apply { setRichText(contents) }.build())
        }.build()
        val editNotePayload = NoteOperationDto.Builder().apply {
            setNote(noteRichText)
            setFieldsToSet(mutableListOf(NoteField.CONTENT))
        }.build()
        val editNotesPayload = EditNotesRequestDto.Builder().apply {
            setIds(listOf(noteId))
            setOperation(editNotePayload)
            setNoteFields(All_NOTE_FIELDS)
        }.build()
        val editedNotes = requireNotesApi().editNotes(editNotesPayload).value.results
        if (editedNotes.isEmpty()) {
            throw IllegalArgumentException("Note not found with id: ${noteId}")
        } else {
            return editedNotes[0].value
        }
    }

    /**
     * Relies on noteTotalField being set so that noteTotal holds the count; no note fields are
     * requested, since only the total is read.
     */
    private fun getNotesCount(trashed: Boolean): Int {
        val findNotesRequest = FindNotesRequestDto.Builder().apply {
            setIsTrashed(trashed)
            setNoteTotalField(true)
        }.build()
        return requireNotesApi().findNotes(findNotesRequest).value.noteTotal
    }

    /**
     * Finds the most recently created RESPONSE note anchored to the given input id in the given
     * resource, returning only its id and content, or null when none exists. All three filters are
     * sent together.
     */
    fun getNoteForInputBox(resourceId: String, inputId: String): NoteDto? {
        val anchorFilter =
            NoteFacetFilterDto(NoteFacetField.ANCHORINPUTID, inputId, null)
        val resourceFilter =
            NoteFacetFilterDto(NoteFacetField.ANCHORRESOURCE, resourceId, null)

        val kindFilter =
            NoteFacetFilterDto(NoteFacetField.NOTEKIND, NoteKind.RESPONSE.value, null)

        val findLastHighlightRequest = FindNotesRequestDto.Builder().apply {
            setNoteLimit(1)
            setFilters(
                listOf(
                    anchorFilter,
                    resourceFilter, kindFilter))
            setSort(NoteSort.CREATEDDESC)
            // Only id and content are requested, since the caller needs just those to show and
            // update the response.
            setNoteFields(listOf(
                              NoteField.ID,
                              NoteField.CONTENT
                              ))
        }.build()
        val allHighlights = requireNotesApi().findNotes(findLastHighlightRequest).value.notes
        return allHighlights.firstOrNull()
    }

    /**
     * Creates a RESPONSE note holding richText, anchored to one input id in the resource.
     * getNoteForInputBox finds it again by input id, resource and kind.
     */
    fun createNoteForInputBox(
        resourceId: String,
        resourceVersion: String?,
        inputId: String,
        indexedOfffset: Int,
        richText: String
    ): NoteDto {
        val anchorTextRange =
            NoteAnchorTextRangeDto.Builder().apply {
                setInputId(inputId)
                setResourceId(resourceId)
                setVersion(resourceVersion)
                setOffset(indexedOfffset)
                // The anchor covers a single position starting at the indexed offset.
                setLength(1)
            }.build()
        val anchor = NoteAnchorDto.Builder().apply { setTextRange(anchorTextRange) }.build()
        val newHighlight = NoteDto.Builder().apply {
            setNoteKind(NoteKind.RESPONSE)
            setAnchors(mutableListOf(anchor))
            setContent(NoteContentDto.Builder().apply {
                setRichText(richText) }.build())

            val iconStyle = NoteStyleDto.Builder().apply {
                setIndicator(NoteIndicator.HIDDEN)
                setHighlight(NoteHighlight.NONE)
                setColor(NoteColor.YELLOW)
            }
            // Hidden, unhighlighted, yellow: the response does not show as a marker in the text.
            setStyle(iconStyle.build())
        }.build()
        val createNotesRequest = CreateNotesRequestDto.Builder().apply {
            setNotes(mutableListOf(newHighlight))
            setNoteFields(All_NOTE_FIELDS)
        }.build()

        val createdNotes = requireNotesApi().createNotes(createNotesRequest).value.results
        if (createdNotes.isEmpty()) {
            throw IllegalArgumentException("Note creation failed")
        }

        CommonLogosServices.getAppRatingManager().addSignificantEvent("NewNoteCreated")

        return createdNotes[0].value
    }

    /**
     * Returns the cached client, fetching it on first use. When the service hands back null, the
     * field stays null, so the next call tries again.
     */
    private fun requireNotesApi(): INotesApi {
        return notesApi ?: run {
            notesApi = CommonLogosServices.getNotesApi()
            // Throws NullPointerException with the message "Notes service not available" when no
            // client is returned.
            Objects.requireNonNull(notesApi, "Notes service not available")!!
        }
    }
}
