/*
 * Checks how stored notes become visual markup over a stretch of the sample Bible, and how
 * highlight styles convert to and from a note's stored style. setUp signs in against a fresh
 * StandInServer and copies a Bible data file into its own bundle folder to open a
 * LocalLogosResource. tearDown closes the resource before stopping the server. Highlights are
 * created through NoteDao and loaded back by NotesToolManager for a ResourceMarkupTarget built on
 * a region. NotesVisualFilterUtility then turns them into markup. HighlightingManager is a shared
 * singleton whose active style the second test changes.
 */
package com.solvolio.notestool

import android.graphics.Rect
import androidx.core.graphics.ColorUtils
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.architecture.SinaiLock
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.DrmRestrictions
import com.solvolio.digitallibrary.LocalLogosResource
import com.solvolio.digitallibrary.Milestone
import com.solvolio.digitallibrary.ResourceDisplayAction
import com.solvolio.digitallibrary.ResourceDisplayRegion
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.TextEffect
import com.solvolio.digitallibrary.visualmarkup.TextEffectResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.TextInsertResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupPalette
import com.solvolio.digitallibrary.visualmarkup.notes.NotesVisualFilterUtility
import com.solvolio.documents.contracts.highlighting.HighlightingManager
import com.solvolio.documents.contracts.notes.NoteIndicatorKind
import com.solvolio.documents.contracts.notes.NoteInfo
import com.solvolio.documents.contracts.notes.NoteMarkupKind
import com.solvolio.documents.contracts.notes.NoteMarkupUtility
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.model.NotesToolColorUtil
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import com.solvolio.utility.WorkState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URI

/** Notes and highlights shown in resource text (the sample Bible) and the highlight styles they take. */
@RunWith(RobolectricTestRunner::class)
class NotesToolManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val dao = NoteDao()
    /**
     * Opened in setUp and closed in tearDown; region reads its text ranges from it.
     */
    private lateinit var bible: LocalLogosResource

    @Before
    fun setUp() {
        // Server data and the resource bundle sit in separate subfolders of the same temporary
        // folder.
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, folder.newFolder("standin").path)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        val bundle = folder.newFolder("LLS_LEB")
        // The bundle folder and the file in it share one name, and the file's URI is what the
        // resource below opens.
        val file = File(bundle, "LLS_LEB").also { File("stubs/data/resources/leb.json").copyTo(it) }
        bible = LocalLogosResource("LLS:LEB", VERSION, CommonResourceType.Bible, emptyList(), URI.create(file.absolutePath), bundle.absolutePath, false, "en")
    }

    @After
    fun tearDown() {
        bible.close()
        StandInServer.stop()
        System.clearProperty(DataStore.DATA_FOLDER_PROPERTY)
    }

    /**
     * A display region whose only real content is the text range; every other member returns an
     * empty or null value.
     */
    private fun region(offset: Int, length: Int) = object : ResourceDisplayRegion {
        // Built once, when the region is created, while holding the SinaiLock for the resource;
        // use releases the lock, and !! fails the test if no range can be made.
        private val range = SinaiLock.lock(bible.resourceId).use { bible.createTextRangeFromIndexedOffset(offset, length, WorkState.NONE)!! }
        override fun getTextRange() = range
        override fun getActiveHyperlink(): ResourceDisplayAction? = null
        override fun getRects() = emptyArray<Rect>()
        override fun getBoundingRect() = Rect()
        override fun getDrmRestrictions(): DrmRestrictions? = null
        override fun getMilestones() = emptyList<Milestone>()
        override fun getSelectionPlainText(includeFootnotes: Boolean) = ""
    }

    /**
     * Applies one note's markup to a fresh target over offsets 50 to 100 and returns the markup
     * objects in the order they were added.
     */
    private fun markupOf(info: NoteInfo) =
        ResourceMarkupTarget(region(50, 50)).also { NotesVisualFilterUtility.addTextRangeMarkup(it, info) }.markupRanges.map { it.resourceMarkup }

    /**
     * The helper takes offset before length, but the dao call takes length before offset.
     */
    private fun highlight(offset: Int, length: Int, style: String, kind: NoteHighlight) =
        dao.createNewHighlightWithStyle(bible.resourceId, VERSION, length, offset, style, kind)

    @Test
    fun notesInARangeBecomeMarkupByTheirStyle() {
        // Covers 40 to 70 with a red box indicator, so it starts before the loaded range of 50 to
        // 100.
        val boxed = highlight(40, 30, "", NoteHighlight.HIGHLIGHT).also { dao.updateNoteIconStyle(it.id, NoteIndicator.BOX, NoteColor.RED) }
        // Covers 60 to 80, wholly inside the range, with a named custom style.
        val glowing = highlight(60, 20, "Glows/Blue", NoteHighlight.CUSTOM).also { dao.updateNoteIconStyle(it.id, NoteIndicator.BOX, NoteColor.BLUE) }
        // A custom style path that no palette contains.
        val lost = highlight(90, 10, "Nowhere/Gone", NoteHighlight.CUSTOM)
        highlight(0, 10, "", NoteHighlight.HIGHLIGHT) // outside the range
        // Inside the range but trashed, so it must not be loaded.
        dao.trashNote(highlight(55, 10, "", NoteHighlight.HIGHLIGHT).id)

        // Loads every note over offsets 50 to 100 and keys them by note id.
        val infos = NotesToolManager.instance.loadNoteMarkup(ResourceMarkupTarget(region(50, 50))).associateBy { it.noteId }
        assertEquals(setOf(boxed.id, glowing.id, lost.id), infos.keys)
        // A note that starts before the range is cut to it and shows no indicator there.
        val cut = infos.getValue(boxed.id)
        // The note from 40 to 70 is cut to start at 50, leaving length 70 − 50 = 20.
        assertEquals(50 to 20, cut.textRange.indexedOffset to cut.textRange.indexedLength)
        assertEquals(NoteIndicatorKind.Hidden to NoteMarkupKind.Highlight, cut.indicatorKind to cut.markupKind)
        val highlighted = markupOf(cut).single() as TextEffectResourceMarkup
        // The red note colour with its alpha set to 80 of 255.
        assertEquals(ColorUtils.setAlphaComponent(NotesToolColorUtil.getColor(NoteColor.RED), 80), highlighted.color)

        val glow = infos.getValue(glowing.id)
        assertEquals(NoteIndicatorKind.Box to "Glows/Blue", glow.indicatorKind to glow.markupStylePath)
        // Destructuring takes the first two markups: the box indicator insert comes before the
        // style's effect.
        val (indicator, effect) = markupOf(glow)
        assertTrue(indicator is TextInsertResourceMarkup)
        // The effect is the very markup object the named style holds.
        assertSame(HighlightingManager.getInstance().getStyleByStylePath("Glows/Blue")!!.resourceMarkup, effect)
        // %23 is the percent-encoded '#' that starts the colour value.
        assertTrue(NotesVisualFilterUtility.createIndicatorUri(glow).toString().startsWith("logos-image://note/?kind=Box&color=%23"))
        // A custom style that no palette has falls back to the palette's default.
        assertEquals(listOf(VisualMarkupPalette.getFallbackStyle().resourceMarkup), markupOf(infos.getValue(lost.id)))
    }

    @Test
    fun highlightStylesMapToNoteStylesAndBack() {
        val manager = HighlightingManager.getInstance()
        // Every style from every palette, in palette order.
        val styles = manager.palettes.flatMap { it.styles }
        assertTrue(styles.all { manager.getStyleByStylePath(it.stylePath) === it })
        assertSame(VisualMarkupPalette.getFallbackStyle(), styles.first())
        // recentStyle follows the manager's active style: the fallback at first, then whatever
        // setActiveMarkupStylePath selects.
        assertEquals(VisualMarkupPalette.getFallbackStyle().stylePath, NoteIconStyle.recentStyle.markupStyle)
        manager.setActiveMarkupStylePath("Glows/Blue")
        assertEquals("Glows/Blue", NoteIconStyle.recentStyle.markupStyle)
        val blue = manager.activeMarkupStyle!!
        assertEquals(TextEffect.Glow, (blue.resourceMarkup as TextEffectResourceMarkup).effect)

        val note = highlight(0, 5, "", NoteHighlight.NONE)
        // Applies a style through NotesToolManager and reads the note back from the dao. It checks
        // that the stored kind and path resolve to the same style path, then returns that kind and
        // path.
        fun changedTo(style: VisualMarkupNamedStyle): Pair<NoteHighlight, String?> {
            NotesToolManager.instance.changeNoteHighlightStyle(note.id, style)
            val saved = dao.getNoteById(note.id).style
            assertEquals(NoteIndicator.HIDDEN to NoteColor.YELLOW, saved.indicator to saved.color) // kept
            assertEquals(style.stylePath, NoteMarkupUtility.getMarkupStylePath(NoteMarkupKind.fromJson(saved.highlight.value), saved.markupStyle))
            return saved.highlight to saved.markupStyle
        }
        // A palette style is saved as CUSTOM with its path; the two internal styles below are
        // saved as a kind alone, with no path.
        assertEquals(NoteHighlight.CUSTOM to "Glows/Blue", changedTo(blue))
        assertEquals(NoteHighlight.HIGHLIGHT to null, changedTo(VisualMarkupInternalStyle.HighlightWithColorStyleDefault))
        assertEquals(NoteHighlight.NONE to null, changedTo(VisualMarkupInternalStyle.NoHighlightStyle))
        // A custom kind with an empty path resolves to the no-highlight style.
        assertEquals(VisualMarkupInternalStyle.NoHighlightStyle.stylePath, NoteMarkupUtility.getMarkupStylePath(NoteMarkupKind.Custom, ""))

        // An unknown path leaves no active style rather than falling back.
        manager.setActiveMarkupStylePath("Nowhere/Gone")
        assertNull(manager.activeMarkupStyle)
    }

    private companion object {
        /**
         * One version string used both to open the resource and for each highlight created on it.
         */
        const val VERSION = "2024-06-01T00:00:00Z"
    }
}
