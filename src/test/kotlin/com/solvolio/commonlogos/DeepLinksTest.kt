package com.solvolio.commonlogos

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.firebase.FirebaseDynamicLinkManager
import com.solvolio.commonlogos.votd.VotdClient
import com.solvolio.device.DeviceContextImpl
import com.solvolio.digitallibrary.DownloadReason
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceManager
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import com.solvolio.utility.DateUtility
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager
import md53875d85ae09cf5f0154d668b0134c614.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Files
import java.util.Locale

/** Links the app is started with, from every source, queued through AppModel and performed by the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class])
class DeepLinksTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Drains the main looper and then tests done, sleeping 20 ms between passes for up to 20
     * seconds. It returns quietly on timeout, so the caller's assert reports the failure.
     */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // idle runs before done on every pass, so done always sees posted work drained; the let
        // only puts the two calls in order and discards idle's result.
        while (shadowOf(Looper.getMainLooper()).idle().let { !done() } && System.currentTimeMillis() < deadline)
            Thread.sleep(20)
    }

    /**
     * Points the intent at the splash screen and takes it through create, start and resume. It
     * then waits until the splash has started another activity, and returns the splash even if
     * nothing started before the deadline.
     */
    private fun launch(intent: Intent) = Robolectric.buildActivity(SplashScreen::class.java, intent.setClass(app, SplashScreen::class.java)).setup().get()
        .also { splash -> settle { shadowOf(splash).nextStartedActivity != null } }

    private fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    /** The reference shown in the sample Bible's section of the selected worksheet. */
    private fun shownReference(): String? = WorkspaceManager.getCurrentWorkspace().let { it.worksheets[it.selectedIndex] }
        .sections.map { ParametersDictionary(it.settings) }.firstOrNull { it["Id"] == "LLS:LEB" }?.get("Reference")

    @Before
    fun pointAtServer() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", baseUrl).commit()
    }

    companion object {
        /**
         * Shared by the server's data folder and the download folder made by installSampleBible.
         */
        private val data = Files.createTempDirectory("deep-links").toFile()
        // One server for the class: library updates left running may keep an earlier test's settings.
        private val baseUrl: String by lazy {
            // Set ahead of the start call in the same lazy block, so the server starts with this
            // folder already named.
            System.setProperty(DataStore.DATA_FOLDER_PROPERTY, data.path)
            // Port 0 lets the system choose a free port; the returned string becomes the base URL.
            StandInServer.start(0)
        }
    }

    @Test
    fun linksFromEverySourceAreQueuedAndPerformed() {
        // Committed synchronously, so the splash and main screens read both flags from their first
        // launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("SignalsPermissionAllowed", true).putBoolean("LogosBasicUnlockedShown", true).commit()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

        // The system hands app links, ref.ly links and shared text to the splash screen.
        for (intent in listOf(view("logosref:Bible.Jn1.1"), view("https://ref.ly/bible.43.1.1"), Intent(Intent.ACTION_SEND).setType("text/plain")))
            // Resolving through the package manager checks the declared intent filters: each of
            // the three intents must land on the splash screen and not on another activity.
            assertEquals(SplashScreen::class.java.name, app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)

        // Signed out, a dynamic link is kept for after sign-in.
        launch(view("https://reader.page.link/?link=" + Uri.encode("https://ref.ly/bible.43.1.4;LLS:LEB")))
        // The encoded link parameter comes back decoded as the plain link the dynamic link manager
        // holds, because no account is signed in yet.
        assertEquals("https://ref.ly/bible.43.1.4;LLS:LEB", FirebaseDynamicLinkManager.deepLink.toString())
        // A link that comes while sign-in shows keeps sign-in in front (nothing else starts); the link waits queued.
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup()
        launch(view("https://ref.ly/bible.43.1.5;LLS:LEB"))
        Robolectric.buildActivity(TaskActivationActivity::class.java).setup()
        // nextStartedActivity takes the oldest recorded start from the application's queue, so
        // null means no start is left queued after the task activation.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        // Sign-in is taken through pause, stop and destroy in that order before the account
        // manager signs in directly.
        signIn.pause().stop().destroy()
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        // Stored as the version code the app reports, before the main launch.
        app.getSharedPreferences("Initialization", 0).edit().putInt("LastInitializedVersion", ApplicationUtility.getProductVersionCode()).commit()
        launch(Intent(Intent.ACTION_MAIN))
        // The Bible is installed before the main screen is built, so the queued link has a
        // resource to open.
        installSampleBible()
        val main = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup()
        // Of the two links queued while signed out, the one kept from the dynamic link (1:4) is
        // the one expected here.
        settle { shownReference() == "bible.43.1.4" }
        assertEquals("bible.43.1.4", shownReference())

        // Each source, started while the main screen runs, is performed when it comes back.
        fun performs(intent: Intent, reference: String) {
            launch(intent)
            // Pausing and resuming on each pass brings the main screen back to the foreground
            // again and again until the queued link is shown.
            settle { main.pause().resume(); shownReference() == reference } // the verse of the day is looked up first
            assertEquals(reference, shownReference())
        }
        // The link sits inside other words in the shared text, so the reference has to be found
        // within the text.
        performs(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "Verse: https://ref.ly/bible.43.1.1;LLS:LEB (shared)"), "bible.43.1.1")
        performs(view("https://ref.ly/bible.43.1.2;LLS:LEB"), "bible.43.1.2")
        // The logosUri extra carries the resource id percent-encoded (%3A for the colon) and the
        // reference as a query parameter.
        performs(Intent(Intent.ACTION_MAIN).putExtra("logosUri", "logosres:LLS%3ALEB?ref=bible.43.1.3"), "bible.43.1.3")
        val votd = VotdClient().getVerse(DateUtility.parseDay("2024-12-25"), Locale.getDefault(), VotdClient.Layout.Widescreen,
            1280, 720, VotdClient.FileSort.Fill)!!.reference.value
        performs(view("https://reader.example/verse?votd=2024-12-25"), votd)

        // A workspace-reset link replaces the workspace with one worksheet on the default Bible.
        launch(view("https://reader.example/open?resetWorkspace=bible"))
        // Read straight after launch with no wait of its own; launch's settle is the only wait for
        // the reset.
        val sheets = WorkspaceManager.getCurrentWorkspace().worksheets
        assertEquals(1, sheets.size)
        assertEquals(CommonLogosServices.getProductConfiguration().defaultBibleResourceId,
            ParametersDictionary(sheets[0].sections[0].settings)["Id"])
    }

    @Test
    fun readOpensThePreferredBibleAndReadLaterItsList() {
        // The update is started and must finish before the main screen is built.
        val catalog = CommonLogosServices.getLibraryCatalog().apply { startUpdatingLibrary() }
        settle { !catalog.isUpdating }
        val main = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get()
        assertTrue(main.selectDrawerFeature(AppFeature.READ))
        // The selected worksheet must have a section whose Id is the key link manager's preferred
        // Bible.
        val preferred = LogosServices.getKeyLinkManager(app).preferredBibleResourceId
        val selected = WorkspaceManager.getCurrentWorkspace().let { it.worksheets[it.selectedIndex] }
        assertTrue(selected.sections.any { ParametersDictionary(it.settings)["Id"] == preferred })

        assertTrue(main.selectDrawerFeature(AppFeature.READ_LATER))
        // Idling commits the fragment transaction from selecting the feature before the fragments
        // are searched.
        shadowOf(Looper.getMainLooper()).idle()
        // Matched by tag prefix, because the tag has more text after the @.
        assertTrue(main.supportFragmentManager.fragments.any { it.tag?.startsWith("ReadLaterScreen@") == true })
    }

    /**
     * Waits for any catalog update, takes LEB's version from the catalog, copies the stub JSON in
     * as the resource file, installs it under that version and marks it downloaded. The non-null
     * assertion fails if the catalog has no LEB entry.
     */
    private fun installSampleBible() {
        val catalog = CommonLogosServices.getLibraryCatalog()
        settle { !catalog.isUpdating }
        val version = catalog.getResourceInfo("LLS:LEB", ResourceFieldSet(ResourceField.VERSION))!!.version
        val downloads = File(data, "download").apply { mkdirs() }
        // Overwrite is true, so an earlier copy in the same folder is replaced rather than causing
        // a failure.
        File("stubs/data/resources/leb.json").copyTo(File(downloads, "LLS_LEB.lbsevp"), true)
        assertTrue(ResourceManager.getInstance().installLocalResource("LLS:LEB", version, File(downloads, "LLS_LEB.lbsevp"), downloads))
        assertTrue(catalog.trySetDownloadedResource("LLS:LEB", DownloadReason.USER, true))
    }
}
