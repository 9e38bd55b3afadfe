/*
 * Exercises NoteDao end to end against a StandInServer started fresh for each test, and NoteMapper
 * on its own. Before each test, signIn points DataStore at an empty temporary folder, stores the
 * server's base URL in the default shared preferences and signs in. Tests therefore start with no
 * notes or notebooks and cannot see one another's data. stopServer undoes both the server and the
 * system property afterwards. The mapper test needs no server and builds its NoteDto values by
 * hand.
 */
package com.solvolio.notes.model

import androidx.preference.PreferenceManager
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.lansavio.account.OurAccountManager
import com.lansavio.notesapi.v1.models.CreateNotesRequestDto
import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteAnchorReferenceDto
import com.lansavio.notesapi.v1.models.NoteDto
import com.lansavio.notesapi.v1.models.NoteFacetField
import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.lansavio.notesapi.v1.models.NoteKind
import com.lansavio.notesapi.v1.models.NoteTagDto
import com.lansavio.notesapi.v1.models.NoteTagPlainDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Instant
import java.time.temporal.ChronoUnit

/** NoteDao through the notes client against the stand-in's notes service, signed in as the sample user; NoteMapper. */
@RunWith(RobolectricTestRunner::class)
class NoteDaoTest {
    /**
     * A new empty folder for each test; its root becomes the data folder, which is why counts such
     * as 101 notes or 1 trashed notebook can be exact.
     */
    @get:Rule
    val dataFolder = TemporaryFolder()

    private val dao = NoteDao()

    @Before
    fun signIn() {
        // Set before the server starts, so the server's data lands in this test's folder.
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, dataFolder.root.path)
        // commit writes synchronously, so the base URL is in place before the account manager
        // signs in on the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
    }

    @After
    fun stopServer() {
        // Stops the server before clearing the property, the reverse of the setup order.
        StandInServer.stop()
        System.clearProperty(DataStore.DATA_FOLDER_PROPERTY)
    }

    @Test
    fun noteIsCreatedFoundEditedTrashedAndRestored() {
        val note = dao.createNewNoteWithText("Faith and works")
        val edited = dao.updateNoteContents(note.id, "By grace alone", NoteIconStyle.emptyStyle)
        assertEquals("By grace alone", edited.content.richText)
        assertEquals(note.style.indicator, edited.style.indicator) // only the content is overwritten
        // The search text "GRACE" finds "By grace alone", so search is expected to ignore case.
        assertEquals(listOf(note.id), dao.findNotes(null, "GRACE", null).notesList.map { it.id })

        // A trashed note leaves the unfiltered search and shows up only in the trashed list and
        // count.
        dao.trashNote(note.id)
        assertTrue(dao.findNotes(null, "", null).notesList.isEmpty())
        assertEquals(listOf(note.id), dao.getTrashedNotes("", null, null).notesList.map { it.id })
        assertEquals(1, dao.getTrashedNotesCount())
        // Passing false restores the note rather than trashing it, so the untrashed count is back
        // to 1.
        dao.trashNotes(listOf(note.id), false)
        assertEquals(1, dao.getUntrashedNotesCount())
        assertNull(dao.getNoteByIdIfExists("no-such-note"))
    }

    @Test
    fun findPagesByHundredsAndFiltersByFacet() {
        // Every tenth of the 101 notes (10, 20 … 100) is a highlight, giving 10 highlights and 91
        // plain notes.
        val notes = (1..101).map { NoteDto.Builder().apply { setNoteKind(if (it % 10 == 0) NoteKind.HIGHLIGHT else NoteKind.NOTE) }.build() }
        // Creates all 101 notes through the notes API in one request, without going through the
        // dao.
        CommonLogosServices.getNotesApi().createNotes(CreateNotesRequestDto.Builder().apply { setNotes(notes) }.build()).value

        // Pages hold at most 100 notes: 101 notes give a full first page and a second page of 1,
        // and the key after the last page is null.
        val first = dao.findNotes(null, "", null)
        assertEquals(100, first.notesList.size)
        val last = dao.findNotes(first.nextNoteKey, "", null)
        assertEquals(1, last.notesList.size)
        assertNull(last.nextNoteKey)
        // 101 distinct ids across both pages show that no note is repeated or skipped at the page
        // boundary.
        assertEquals(101, (first.notesList + last.notesList).map { it.id }.toSet().size)

        // The facet value is the lower-case kind name and selects exactly the 10 highlights.
        val highlights = dao.findNotes(null, "", listOf(NoteFacetFilterDto(NoteFacetField.NOTEKIND, "highlight", null)))
        assertEquals(10, highlights.notesList.size)
        assertTrue(highlights.notesList.all { it.noteKind == NoteKind.HIGHLIGHT })
    }

    @Test
    fun notebooksHoldNotesAndNewNotesFollowTheLastOne() {
        val sermons = dao.createNotebook("Sermons")
        dao.createNotebook("apologetics")
        // "apologetics" is expected before "Sermons", so notebooks are ordered without regard to
        // case; the "SERM" filter likewise ignores case.
        assertEquals(listOf("apologetics", "Sermons"), dao.getNotebooks(null, "", false).notebookList.map { it.title })
        assertEquals(listOf("Sermons"), dao.getNotebooks(null, "SERM", false).notebookList.map { it.title })

        val first = dao.createNoteInNotebook(sermons.id)
        assertEquals(sermons.id, first.placement.notebookId)
        val second = dao.createNewDefaultNote() // takes the last note's notebook
        assertEquals(sermons.id, second.placement.notebookId)
        assertEquals(setOf(first.id, second.id), dao.getNotesForNotebook(sermons.id, null, "", null).notesList.map { it.id }.toSet())
        // The count includes the note from createNewDefaultNote as well as the one placed in the
        // notebook directly.
        assertEquals(2, dao.getNotebook(sermons.id).noteCount)

        val tag = NoteTagDto(NoteTagPlainDto("grace"), null)
        dao.addTag(listOf(first.id, second.id), tag)
        // Removing the tag from one of the two notes leaves it on the other, so getAllTags reports
        // a count of 1 rather than dropping the tag.
        dao.removeTag(listOf(second.id), tag)
        assertEquals(listOf("grace" to 1), dao.getAllTags().map { it.value to it.count })

        assertEquals("Homilies", dao.renameNotebook(sermons.id, "Homilies").title)
        // Passing true trashes the notebook, which then drops out of the untrashed notebook list.
        dao.trashNotebooks(listOf(sermons.id), true)
        assertEquals(1, dao.getTrashedNotebooksCount())
        assertEquals(listOf("apologetics"), dao.getNotebooks(null, "", false).notebookList.map { it.title })
    }

    @Test
    fun anchorsKeepTheirOrderWhenAddedAndRemoved() {
        val note = dao.createNewNoteForReference("bible.43.3.16")
        // Anchors are appended in the order added, not sorted by reference, so "bible.1.1.1" stays
        // second.
        dao.addReferenceAnchor(note.id, "bible.1.1.1")
        val added = dao.addReferenceAnchor(note.id, "bible.43.1.1")
        assertEquals(listOf("bible.43.3.16", "bible.1.1.1", "bible.43.1.1"), added.anchors.map { it.reference.raw })

        // The anchor to remove has only its reference set and still matches the stored anchor.
        val removed = dao.removeAnchor(note.id, NoteAnchorDto.Builder().apply { setReference(NoteAnchorReferenceDto("bible.1.1.1")) }.build())
        assertEquals(listOf("bible.43.3.16", "bible.43.1.1"), removed.anchors.map { it.reference.raw })
    }

    @Test
    fun mapperTellsTheEditAgeAndDropsUnsupportedAnchors() {
        val plain = NoteAnchorDto(NoteAnchorReferenceDto("bible.43.3.16"), null, null, null, null, null)
        // An anchor whose only content is a JSON object in the fourth slot; the mapper is expected
        // to drop it and keep only the plain reference anchor.
        val workflow = NoteAnchorDto(null, null, null, JsonNodeFactory.instance.objectNode(), null, null)
        // Truncated to whole seconds, so the ISO-8601 text carries no fraction of a second.
        fun ago(amount: Long, unit: ChronoUnit) = Instant.now().minus(amount, unit).truncatedTo(ChronoUnit.SECONDS).toString()
        fun note(created: String, modified: String?) =
            NoteDto("n1", created, modified, false, false, NoteKind.NOTE, null, null, listOf(workflow, plain), null, null)

        val mapper = NoteMapper()
        // Created 400 days ago but modified 100 days ago gives "3" months, so the modification
        // time wins when present.
        val recent = mapper.fromNoteDto(note(ago(400, ChronoUnit.DAYS), ago(100, ChronoUnit.DAYS)))
        assertEquals("3" to LastEditUnit.MONTHS, recent.lastEditValue to recent.lastEditUnit)
        assertEquals(listOf(plain), recent.noteAnchors)
        // With no modification time the creation time counts: 40 hours (1.67 days) shows as "2"
        // days, so the value is not simply truncated.
        val unmodified = mapper.fromNoteDto(note(ago(40, ChronoUnit.HOURS), null))
        assertEquals("2" to LastEditUnit.DAYS, unmodified.lastEditValue to unmodified.lastEditUnit)
        // 548 days is about 1.5 years and is expected as "2" years.
        val old = mapper.fromNoteDto(note(ago(548, ChronoUnit.DAYS), null))
        assertEquals("2" to LastEditUnit.YEARS, old.lastEditValue to old.lastEditUnit)
    }
}
