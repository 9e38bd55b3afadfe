package com.solvolio.digitallibrary

import androidx.preference.PreferenceManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.standin.StandInServer
import com.solvolio.utility.WorkState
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
import java.io.File

/** Key links from references to the preferred Bible (the sample Bible, installed from the stand-in's catalog). */
@RunWith(RobolectricTestRunner::class)
class KeyLinkManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun installSampleBible() {
        System.setProperty("standin.data", folder.newFolder("standin").absolutePath)
        val baseUrl = StandInServer.start(0)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ServerBaseUrl", baseUrl).commit()

        val catalog = CommonLogosServices.getLibraryCatalog()
        catalog.startUpdatingLibrary()
        val deadline = System.currentTimeMillis() + 20_000
        while (catalog.isUpdating && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        val version = catalog.getResourceInfo(BIBLE_ID, ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION))!!.version

        // A download of a resource that isn't installed yet is a patch from nothing.
        val downloadDirectory = folder.newFolder("download")
        val download = File(downloadDirectory, "LLS_LEB.lbsevp")
        File("stubs/data/resources/leb.json").copyTo(download)
        assertTrue(ResourceManager.getInstance().installLocalResource(BIBLE_ID, version, download, downloadDirectory))
        assertTrue(catalog.trySetDownloadedResource(BIBLE_ID, DownloadReason.USER, true))
    }

    @After
    fun stopServer() {
        StandInServer.stop()
        System.clearProperty("standin.data")
    }

    @Test
    fun referenceLinksToThePreferredBible() {
        val keyLinkManager = LogosServices.getKeyLinkManager(context)
        assertEquals(BIBLE_ID, keyLinkManager.preferredBibleResourceId)

        val reference = LogosServices.getDataTypeManager(context).tryLoadReference("bible.43.3.16")
        val result = keyLinkManager.keyLink(KeyLinkRequest(reference, null, true, true))
        assertEquals(KeyLinkError.SUCCESS, result.error)
        assertEquals(BIBLE_ID, result.textRange.resource.resourceId)
        assertTrue(result.textRange.getRichTextContent(WorkState.NONE).contains("For God so loved the world"))

        // Typed text is read as a reference and lands on the same verse.
        val typed = keyLinkManager.keyLink(KeyLinkRequest("John 3:16", null, true, true))
        assertEquals(KeyLinkError.SUCCESS, typed.error)
        assertEquals(result.textRange.start.indexedOffset, typed.textRange.start.indexedOffset)

        // Exodus is not in the sample Bible; text that is no reference can't be linked at all.
        val exodus = LogosServices.getDataTypeManager(context).tryLoadReference("bible.2.1.1")
        assertEquals(KeyLinkError.NO_MILESTONE, keyLinkManager.keyLink(KeyLinkRequest(exodus, null, true, true)).error)
        assertEquals(KeyLinkError.NOT_PARSED, keyLinkManager.keyLink(KeyLinkRequest("no reference here", null, true, true)).error)

        // Verses the study notes (read from the server) have no note on take the nearest note, as a linked notes tab follows the Bible.
        val notes = LogosServices.getOpenResourceHelper().openResource("LLS:STUDYBIBLE")
        val verses = LogosServices.getDataTypeManager(context).tryLoadReference("bible.43.3.1-43.3.3")
        val note = keyLinkManager.keyLink(KeyLinkRequest(verses, notes, true, false))
        assertEquals(KeyLinkError.SUCCESS, note.error)
        assertTrue(note.textRange.getRichTextContent(WorkState.NONE).contains("Born again"))

        // A preferred Bible the library doesn't have leaves nothing to link into.
        LogosServices.getPreferencesManager(context).setPreference("PreferredBibleResourceId", "LLS:NOSUCHBIBLE")
        val unknown = keyLinkManager.keyLink(KeyLinkRequest(reference, null, true, true))
        assertEquals(KeyLinkError.NO_RESOURCE, unknown.error)
        assertNull(unknown.textRange)
    }

    private companion object {
        const val BIBLE_ID = "LLS:LEB"
    }
}
