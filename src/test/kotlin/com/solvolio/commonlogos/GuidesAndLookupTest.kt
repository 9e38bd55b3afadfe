package com.solvolio.commonlogos

import android.content.Context
import android.net.ConnectivityManager
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.lansavio.biblecomparisonapi.v1.client.HttpClientBibleComparison
import com.lansavio.biblecomparisonapi.v1.models.GetComparisonRequestDto
import com.solvolio.commonlogos.guides.GuideKey
import com.solvolio.commonlogos.guides.ReferenceGuideKey
import com.solvolio.commonlogos.guides.UnparsedGuideKey
import com.solvolio.commonlogos.guides.WordGuideKey
import com.solvolio.commonlogos.guides.textcomparison3.presenter.DataItemConverter
import com.solvolio.commonlogos.wordlookup.presenter.WordDataFactory
import com.solvolio.digitallibrary.DownloadReason
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceManager
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.referencescanner.model.OcrResults
import com.solvolio.referencescanner.model.ReferenceScannerClient
import com.solvolio.richtext.RichTextRun
import com.solvolio.standin.StandInServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.Executors

/** Guide keys, Bible comparison, the Factbook licence gate, word lookup and the reference scanner against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class GuidesAndLookupTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Fetched again from the current application on every read.
     */
    private val dataTypes get() = LogosServices.getDataTypeManager(context)

    @Before
    fun startServer() {
        System.setProperty("standin.data", data.root.absolutePath)
        // One server for the class: the library API base URL is read once (ServiceBase.LIBAPI_URL_BASE).
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
    }

    @Test
    fun guideKeysAreRestoredFromTheirSavedForm() {
        // The reference is parsed by the data type manager; render gives the display form checked
        // below.
        val passage = ReferenceGuideKey(dataTypes.tryLoadReference("bible.43.3.16"))
        val word = WordGuideKey("beginning", "lemma.lbs.en.beginning", null)
        // Restored as the same kind of key (equals compares the class and the saved form).
        for (key in listOf(passage, word, UnparsedGuideKey("what is grace"))) assertEquals(key, GuideKey.create(key.save().toString()))
        assertEquals("John 3:16", passage.render())
    }

    @Test
    fun comparisonOfTwoSampleBiblesHighlightsTheDifferingWords() = runBlocking {
        // Compares three verses starting at Genesis 1:1, with LEB as the base of the two listed
        // Bibles, which gives the three rows checked below. The non-null assertion fails on an
        // empty response.
        val response = HttpClientBibleComparison().compareBibles(GetComparisonRequestDto("LLS:LEB", "LLS:LEB,LLS:WEB", "bible.1.1.1", 3))!!
        // The proxies provide the resource info for each Bible, with only an id, an abbreviation
        // and a hash.
        val rows = DataItemConverter().convertResponseToCompareBlocks(response, listOf(info("LLS:LEB", "LEB"), info("LLS:WEB", "WEB")))
        assertEquals(listOf("Genesis 1:1", "Genesis 1:2", "Genesis 1:3"), rows.map { it.title })
        // Each row's rich text XML is parsed and only its runs are kept, so formatting can be
        // checked word by word.
        val runs = rows.map { row -> ResourceRichTextUtility.getDefaultResourceSerializer().readRichTextFromXml(row.richText, null).filterIsInstance<RichTextRun>() }
        // Each Bible's line starts with its abbreviation; WEB's changed words are highlighted, the base's words it drops greyed.
        assertEquals(listOf("LEB ", "WEB "), runs[0].filter { it.fontBold == true }.map { it.text })
        assertEquals(listOf("beginning,", "heavens"), runs[0].filter { it.backgroundColor != null }.map { it.text })
        // The third row, Genesis 1:3, marks the dropped base word in italic with a foreground
        // colour.
        assertEquals(listOf("And"), runs[2].filter { it.fontItalic == true && it.foregroundColor != null }.map { it.text })
    }

    @Test
    fun factbookStaysLocked() {
        // After the command runs, the workspace's JSON text must not mention Factbook.
        FactbookAppCommand().apply { text = "Grace"; title = "Grace" }.execute()
        assertFalse(CommonLogosServices.getWorkspaceManager().getCurrentWorkspaceAsJson().contains("Factbook"))
    }

    @Test
    fun wordLookupOnlineFromTheServiceAndOfflineFromTheSelection() {
        installSampleBible()
        // The verse is key-linked to a text range in the installed Bible, and the range is saved
        // as a string for the lookup.
        val verse = KeyLinkRequest(dataTypes.tryLoadReference("bible.43.1.2"), null, true, true)
        val range = LogosServices.getKeyLinkManager(context).keyLink(verse).textRange.saveToString()

        // Online, the whole verse comes back word by word; index 5 is beginning, whose gloss is
        // checked.
        val online = WordDataFactory().getWordData("LLS:LEB", range, "the beginning")!!
        assertEquals(listOf("The", "same", "was", "in", "the", "beginning", "with", "God"), online.map { it.text })
        assertEquals("The first point of time.", online[5].wordProperties.single { it.property == "Gloss" }.value)

        // Removing the active network sends the next lookup down the offline path.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // The selection has padding and punctuation around it, yet the offline result is just its
        // two words as lemmas.
        val offline = WordDataFactory().getWordData("LLS:LEB", range, " the beginning! ")!!
        assertEquals(listOf("the", "beginning"), offline.map { it.wordStudyKey.lemma })
    }

    @Test
    fun scannedTextYieldsItsReferences() {
        val photoText = "Sunday: read John 3:16 and Genesis 1:3, then John 3:16 again".toByteArray()
        // Each scan runs on a new single-thread executor and blocks for the result, so the
        // client's call is made off the test's thread.
        val scan = { Executors.newSingleThreadExecutor().submit<String> { ReferenceScannerClient().getVersesFromImage(photoText) }.get() }
        // Signed out, nothing is sent and nothing found.
        assertEquals("", scan())

        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        // The response is JSON with a references array; each entry is turned into OCR results,
        // failing on null.
        val found = JSONObject(scan()).getJSONArray("references").let { array -> (0 until array.length()).map { OcrResults.createOcrResults(array.getJSONObject(it))!! } }
        // John 3:16 appears twice in the text but is found once, and the references keep the order
        // of first mention.
        assertEquals(listOf("bible.43.3.16", "bible.1.1.3"), found.map { it.referenceScannerReference.raw })
        assertEquals("LLS:LEB", found[0].referenceScannerContents!!.resourceId)
        assertTrue(found[0].referenceScannerContents!!.richTextXml!!.contains("For God so loved the world"))
    }

    /**
     * The proxy's handler returns the given strings for getResourceId and getAbbreviatedTitle, the
     * id's hash for hashCode, and null for any other method.
     */
    private fun info(id: String, abbreviation: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IResourceInfo::class.java)) { _, method, _ ->
        when (method.name) { "getResourceId" -> id; "getAbbreviatedTitle" -> abbreviation; "hashCode" -> id.hashCode(); else -> null }
    } as IResourceInfo

    /**
     * Starts a catalog update and polls it every 50 ms for up to 20 seconds without failing on
     * timeout. It then installs the stub file as LEB at the catalog's version and marks it
     * downloaded.
     */
    private fun installSampleBible() {
        val catalog = CommonLogosServices.getLibraryCatalog()
        catalog.startUpdatingLibrary()
        val deadline = System.currentTimeMillis() + 20_000
        while (catalog.isUpdating && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val version = catalog.getResourceInfo("LLS:LEB", ResourceFieldSet(ResourceField.VERSION))!!.version
        val downloads = File(data.root, "download").apply { mkdirs() }
        File("stubs/data/resources/leb.json").copyTo(File(downloads, "LLS_LEB.lbsevp"), true)
        assertTrue(ResourceManager.getInstance().installLocalResource("LLS:LEB", version, File(downloads, "LLS_LEB.lbsevp"), downloads))
        assertTrue(catalog.trySetDownloadedResource("LLS:LEB", DownloadReason.USER, true))
    }

    companion object {
        /**
         * As a class rule, the folder is created before the first test and deleted after the last;
         * JvmField exposes it as the static field JUnit requires for rules.
         */
        @ClassRule @JvmField val data = TemporaryFolder()

        /**
         * Runs once after all the tests in the class.
         */
        @AfterClass @JvmStatic fun stopServer() {
            StandInServer.stop()
            System.clearProperty("standin.data")
        }
    }
}
