/*
 * Installs three sample resources from JSON stubs into the library that a StandInServer serves. It
 * then checks the omnibox's table-of-contents suggestions, and the read-along tracks and time
 * marks built from the commentary's baggage files. Each test gets a new temporary data folder and
 * server, started in installSamples and stopped in stopServer. Audio preparation runs on a
 * separate thread through background, which passes any failure back to the test. A proxy around
 * the opened commentary supplies media metadata for the one track that is prepared.
 */
package com.solvolio.commonlogos

import androidx.preference.PreferenceManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.solvolio.commonlogos.audio.AudioMark.AudioMarkType
import com.solvolio.commonlogos.audio.ReadAlongResourceManager
import com.solvolio.commonlogos.audio.ReadAlongTrackRange
import com.solvolio.commonlogos.reading.actionbar.*
import com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory.HeadwordTableOfContentsFactory
import com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory.OmniboxItemFactoryManager
import com.solvolio.digitallibrary.*
import com.solvolio.standin.StandInServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.reflect.Proxy
import java.util.EnumSet
import kotlin.concurrent.thread

/** Omnibox items and read-along audio of installed sample resources (the commentary carries the audio track list). */
@RunWith(RobolectricTestRunner::class)
class ReadingResourceRulesTest {
    @get:Rule val folder = TemporaryFolder()
    private val context get() = RuntimeEnvironment.getApplication()
    private val catalog get() = CommonLogosServices.getLibraryCatalog()
    /**
     * These are the fields requested when tocOf looks a resource up.
     */
    private val fields = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TYPE, ResourceField.DOWNLOAD_STATE, ResourceField.TRAITS)

    @Before
    fun installSamples() {
        // The data folder is set before the server starts.
        System.setProperty("standin.data", folder.newFolder("standin").absolutePath)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        // The library update has to finish before install looks up versions. The loop waits at
        // most 20 s and does not fail by itself.
        catalog.startUpdatingLibrary()
        val deadline = System.currentTimeMillis() + 20_000
        while (catalog.isUpdating && System.currentTimeMillis() < deadline) Thread.sleep(50)
        install("LLS:LEB", "leb")
        install("LLS:DICTIONARY", "dictionary")
        install("LLS:COMMENTARY", "commentary") {
            // Each track line holds a start offset, an end offset and an article id separated by
            // tabs, and the first line follows a byte order mark. The malformed line adds no
            // track, so only 0–99 and 200–299 are found below. Each milestone and word line pairs
            // an offset with a time in ms.
            it.putObject("baggage").put("ArticlePositionTimes.txt", "\uFEFF0\t99\tA1\r\n200\t299\tA2\r\nnot a track\r\n")
                .put("milestones.txt", "0 0\r\n50 5000\r\n").put("words.txt", "5 1000\r\n40 3000\r\n60 5001\r\n")
        }
    }

    @After
    fun stopServer() {
        // Clearing the property leaves the next test's setup to set a fresh folder.
        StandInServer.stop()
        System.clearProperty("standin.data")
    }

    /**
     * Reads the stub file relative to the working directory, edits it, and writes it as the
     * resource's .lbsevp download. The catalog must know the resource's version, since !! fails
     * otherwise. Both the local install and marking the resource downloaded must succeed.
     */
    private fun install(id: String, sample: String, edit: (ObjectNode) -> Unit = {}) {
        val dir = folder.newFolder(id.replace(':', '_'))
        val json = (ObjectMapper().readTree(File("stubs/data/resources/$sample.json")) as ObjectNode).also(edit)
        val download = File(dir, id.replace(':', '_') + ".lbsevp").also { ObjectMapper().writeValue(it, json) }
        val version = catalog.getResourceInfo(id, ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION))!!.version
        assertTrue(ResourceManager.getInstance().installLocalResource(id, version, download, dir))
        assertTrue(catalog.trySetDownloadedResource(id, DownloadReason.USER, true))
    }

    /**
     * Runs block on a new thread, waits for it, and rethrows anything it threw, so an assertion
     * failure inside still fails the test.
     */
    private fun background(block: () -> Unit) {
        var error: Throwable? = null
        thread { try { block() } catch (t: Throwable) { error = t } }.join()
        error?.let { throw it }
    }

    @Test
    fun omniboxOffersTheTypedReferenceAndMatchingHeadwords() = runBlocking {
        val view = object : IOmniboxView {
            override fun closeOmniBox() {}; override fun setOmniBoxText(text: String) {}; override fun showProgressBar(visible: Boolean) {}
            override fun drillDown(parentItem: OmniboxDrillDownActionListItem) {}
            override fun updateOmniboxItems(items: List<OmniboxListItem>) {}; override fun appendOmniboxItems(items: List<OmniboxListItem>) {}
        }
        // The manager's coroutine context is Dispatchers.IO plus a fresh Job.
        val manager = OmniboxItemFactoryManager(view, OmniboxPresenter(view, context, "", {}, null), context, Dispatchers.IO + Job())
        // The first fast factory for a resource panel is its table of contents.
        fun tocOf(id: String) = manager.getFastFactories(ActionBarPanelKind.RESOURCE, catalog.getResourceInfo(id, fields)).first()

        // A Bible: the typed reference, then its book with the chapters of the verse map.
        val bibleToc = tocOf("LLS:LEB")
        val items = bibleToc.getItems("John 3:16")
        // The heading comes first, then the exact reference, then its book as a drill-down item.
        assertEquals(listOf("Table of contents", "John 3:16", "John"), items.map { it.title })
        assertEquals(listOf("John", "Chapter 1", "Chapter 3"), (items[2] as OmniboxDrillDownActionListItem).getDescendants().map { it.title })
        assertEquals(listOf("Table of contents", "John"), bibleToc.getItems("John").map { it.title })
        // Text that matches nothing gives no items at all, not even the heading.
        assertTrue(bibleToc.getItems("no reference").isEmpty())

        // Any other resource: at most three headwords starting with the typed text.
        val headwordToc = tocOf("LLS:DICTIONARY")
        assertTrue(headwordToc is HeadwordTableOfContentsFactory)
        // Two headwords starting with L come back here, after the heading.
        assertEquals(listOf("Table of contents", "Lamb of God", "Light"), headwordToc.getItems("L").map { it.title })
        // The four items are the heading plus three headwords, the cap, for the empty text.
        assertEquals(4, headwordToc.getItems("").size)
        assertTrue(headwordToc.getItems("Q").isEmpty())
    }

    @Test
    fun readAlongTracksAndMarksCoverOffsets() {
        val manager = ReadAlongResourceManager.getInstance()
        background {
            // LEB is read along with the commentary's audio; the dictionary is given itself.
            manager.prepareReadAlongResource("LLS:LEB", "LLS:COMMENTARY")
            manager.prepareReadAlongResource("LLS:DICTIONARY", "LLS:DICTIONARY")
        }
        // Both ends of a track count; between tracks there is no audio; a resource without a track list has none.
        assertTrue(manager.isAudioAvailable("LLS:LEB"))
        // 100 and 300 fall just outside the tracks 0–99 and 200–299.
        assertEquals(listOf(true, true, false, true, true, false), listOf(0, 99, 100, 200, 299, 300).map { manager.isAudioAvailable("LLS:LEB", it) })
        assertFalse(manager.isAudioAvailable("LLS:DICTIONARY"))

        // The engine stand-in has no media metadata, so the track gets it here; its mark files are the baggage above.
        val audio = LogosServices.getOpenResourceHelper().openResource("LLS:COMMENTARY")!!
        // Every other call goes to the opened resource, with null args for no-argument methods
        // replaced by an empty array. An exception from that call arrives wrapped in
        // InvocationTargetException.
        val withMedia = Proxy.newProxyInstance(Resource::class.java.classLoader, arrayOf(Resource::class.java)) { _, method, args ->
            if (method.name == "loadMediaMetadataForArticleId") MediaMetadata("a1.mp3", 0, "A1", 60.0,
                mapOf("time-code-word-positions" to "words.txt", "time-code-milestone-positions" to "milestones.txt"))
            else method.invoke(audio, *(args ?: emptyArray()))
        } as Resource
        val track = ReadAlongTrackRange(0, 99, "A1")
        background { assertTrue(track.prepare(withMedia)) }
        // A word within 2 ms of a milestone joins it (its own offset is dropped); an offset maps to the first mark at or after it, else the last.
        assertEquals(listOf(0 to 0, 5 to 1000, 40 to 3000, 50 to 5000), track.audioMarks.map { it.offset to it.time })
        // The fourth mark is milestone 50 at 5000 ms joined by the word at 5001 ms, whose offset
        // 60 is dropped.
        assertEquals(EnumSet.of(AudioMarkType.MILESTONE, AudioMarkType.WORD), track.audioMarks[3].markTypes)
        // Offset 1 maps to the mark at offset 5 (1000 ms), 20 maps to offset 40 (3000 ms), and 80,
        // past the last mark, maps to 5000 ms.
        assertEquals(listOf(0, 1000, 3000, 5000, 5000), listOf(0, 1, 20, 50, 80).map { track.mapIndexedOffsetToTime(it) })
    }
}
