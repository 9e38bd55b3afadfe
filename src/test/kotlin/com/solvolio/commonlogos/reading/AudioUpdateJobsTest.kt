/*
 * Runs the full ReaderSuiteMainActivity under Robolectric, with native graphics, a fixed
 * phone-sized screen and the project's device shadows, signed in against a local server. It tests
 * read-along audio, the audio library and the update prompt. Before each test the catalog is
 * updated and ShadowMediaPlayer is set up so every medium lasts a minute and the shadow of each
 * player the app creates is kept in player. open gives the network internet and validated
 * capabilities, builds the activity and waits for the library button. Helpers find shown views by
 * ID in the window's view tree and walk nested fragments to read ReadingFragment panels. waitFor
 * never asserts, so each test asserts after waiting.
 */
package com.solvolio.commonlogos.reading

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceDownloadManager
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.resourcedisplay.ResourceUpdateStatePersistence
import com.solvolio.commonlogos.resourcedisplay.UserResponse
import com.solvolio.device.DeviceContextImpl
import com.solvolio.device.DeviceMediaPlayer
import com.solvolio.device.DeviceViewAnimator
import com.solvolio.digitallibrary.DownloadReason
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import org.junit.After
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.nio.file.Files
import java.time.Duration

/** The Bible's read-along audio (media bar, play/pause, the page following its time codes), the audio library and the update prompt, from the library. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceContextImpl::class, DeviceViewAnimator::class, DeviceMediaPlayer::class])
class AudioUpdateJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val catalog get() = CommonLogosServices.getLibraryCatalog()
    /**
     * The two fields polled for download state.
     */
    private val fields = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.DOWNLOAD_STATE)
    /**
     * Null until the app creates a media player; the create listener then stores the newest
     * player's shadow.
     */
    private var player: ShadowMediaPlayer? = null
    private lateinit var activity: ReaderSuiteMainActivity
    /**
     * Stays null unless open ran, so teardown drives the lifecycle only for a built activity.
     */
    private var controller: org.robolectric.android.controller.ActivityController<ReaderSuiteMainActivity>? = null

    @Before
    fun signIn() {
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("audio").toString())
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        // The device's player: every medium lasts a minute (none ends while a test runs); the test watches the one the app makes.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame")
        // Waits for the update to end, without asserting that it did.
        catalog.startUpdatingLibrary()
        waitFor { !catalog.isUpdating }
    }

    @After
    fun stop() {
        // Its panels go with it, so no later test's audio marks reach them.
        controller?.pause()?.stop()?.destroy()
        StandInServer.stop()
        System.clearProperty(DataStore.DATA_FOLDER_PROPERTY)
    }

    /**
     * Moves the main looper's clock forward 50 ms on each pass, so delayed posts become due, and
     * gives up after 25 seconds without failing.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 25_000
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
    }

    /**
     * Starts a user download and polls until the download state is local. The !! throws if the
     * catalog has no such resource.
     */
    private fun download(resourceId: String) {
        ResourceDownloadManager.getInstance().startDownloadingResource(resourceId, DownloadReason.USER)
        waitFor { catalog.getResourceInfo(resourceId, fields)!!.downloadState.isLocal }
    }

    /**
     * Depth first: the root, then each child's subtree in order.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Keeps only views with the given ID whose isShown is true, which also requires every ancestor
     * to be visible.
     */
    private fun shown(id: Int) = views(activity.window.decorView).filter { it.id == id && it.isShown }
    /**
     * Includes each added fragment's child fragments, at any depth.
     */
    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.filter { it.isAdded }.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** Where the panels showing the Bible are (indexed offsets). */
    private fun biblePositions() = fragments(activity.supportFragmentManager).filterIsInstance<ReadingFragment>()
        .mapNotNull { it.activeResourcePanelDisplay?.takeIf { d -> d.resource.resourceId == "LLS:LEB" }?.position?.indexedOffset }

    /** The signed-in workspace, the network reaching the internet (Robolectric's has no capabilities) as the device's does. */
    private fun open() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Set on the active network before the activity is built.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // setup takes the activity through creation, start and resume.
        controller = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup()
        activity = controller!!.get()
        waitFor { shown(R.id.libraryWorkspaceButton).isNotEmpty() }
    }

    /** The library opened from the workspace's button: the row of the resource titled [title]. */
    private fun libraryRow(title: String): View {
        // Opens the library from the first shown workspace button.
        shown(R.id.libraryWorkspaceButton).first().performClick()
        return row(title)
    }

    private fun row(title: String): View {
        // Finds a shown title whose text equals title exactly, then walks up from it to the first
        // view that contains a kebab menu, taken as the row. It yields null until such a row
        // exists.
        val row = { shown(R.id.library_info_title).firstOrNull { (it as TextView).text.toString() == title }
            ?.let { t -> generateSequence(t) { it.parent as? View }.firstOrNull { it.findViewById<View>(R.id.library_item_kebab_menu) != null } } }
        // waitFor does not fail on timeout, so the !! below throws if the row never appeared.
        waitFor { row() != null }
        return row()!!
    }

    /** Closing the media bar stops the audio service, so nothing plays on after the test. */
    private fun closeAudio() {
        shown(R.id.audio_controls_close).first().performClick()
        // Waits until the player has reached END and the media bar is gone.
        waitFor { player?.state == ShadowMediaPlayer.State.END && shown(R.id.read_audio_controls_view).isEmpty() }
    }

    @Test
    fun theBiblesAudioButtonOpensItWithTheMediaBarPlayingAndPlayPauseToggles() {
        download("LLS:LEB")
        open()
        libraryRow("Sample English Bible (KJV text)").findViewById<View>(R.id.library_info_audio).performClick()
        val title = { (shown(R.id.audio_controls_title).firstOrNull() as? TextView)?.text?.toString() }
        // Both the track title and the playing state must hold before asserting.
        waitFor { title() == "John 3:16-18" && player?.state == ShadowMediaPlayer.State.STARTED }
        assertEquals("John 3:16-18" to ShadowMediaPlayer.State.STARTED, title() to player?.state)

        // Each click toggles the state: first to PAUSED, then back to STARTED.
        shown(R.id.audio_controls_play_pause).first().performClick()
        waitFor { player?.state == ShadowMediaPlayer.State.PAUSED }
        assertEquals(ShadowMediaPlayer.State.PAUSED, player?.state)
        shown(R.id.audio_controls_play_pause).first().performClick()
        waitFor { player?.state == ShadowMediaPlayer.State.STARTED }
        assertEquals(ShadowMediaPlayer.State.STARTED, player?.state)
        closeAudio()
    }

    @Test
    fun readAlongFromTheRowsMenuFollowsTheTimeCodesOfTheBiblesBaggage() {
        download("LLS:LEB")
        open()
        libraryRow("Sample English Bible (KJV text)").findViewById<View>(R.id.library_item_kebab_menu).performClick()
        // The row's menu opens as a dialog, whose audio entry is clicked next.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.library_info_audio).performClick()
        // ArticlePositionTimes.txt puts John 3:16-18 on the track; its milestone time codes bring the page from
        // where the Bible opened (John 1) to verse 16 and, at 1 s, to verse 17 (offset 11362).
        waitFor { biblePositions().any { it >= 11362 } }
        // The message shows the positions found if none reached the offset.
        assertTrue(biblePositions().toString(), biblePositions().any { it >= 11362 })
        closeAudio()
    }

    @Test
    fun theAudioLibraryListsTheBiblesAudioEditionWhichOpensInATab() {
        open()
        // The drawer must accept the audio feature.
        assertTrue(activity.selectDrawerFeature(AppFeature.AUDIO))
        // It lists the audio edition alone (the Bible is text), and a tap opens it as any book does.
        val audio = row("Sample English Bible (KJV text) Audio")
        // Exactly one resource count view must be shown, reading "1".
        assertEquals("1", (shown(R.id.resource_count).single() as TextView).text.toString())
        audio.findViewById<View>(R.id.library_info_row).performClick()
        val opened = { fragments(activity.supportFragmentManager).filterIsInstance<ReadingFragment>().mapNotNull { it.activeResourcePanelDisplay?.resource?.resourceId } }
        waitFor { "LLS:LEBAUDIO" in opened() }
        assertTrue(opened().toString(), "LLS:LEBAUDIO" in opened())
    }

    @Test
    fun aDownloadedResourceWithANewerVersionPromptsForTheUpdateWhenOpened() {
        // Downloaded first, so the resource is local when sync finds a newer version.
        download("LLS:STUDYBIBLE")
        open()
        // Sync: the catalog now offers a newer version of the study notes just fetched.
        assertTrue(activity.selectDrawerFeature(AppFeature.SYNC_DATA))
        // Waits until the catalog marks the resource as having a new version.
        waitFor { catalog.getResourceInfo("LLS:STUDYBIBLE", fields)!!.downloadState == DownloadState.NEW_VERSION_AVAILABLE }
        libraryRow("Sample Study Bible Notes").findViewById<View>(R.id.library_info_row).performClick()
        val prompt = { ShadowDialog.getLatestDialog() as? AlertDialog }
        val title = app.getString(R.string.resource_update_title)
        // Waits for a dialog that is showing and contains a TextView with the update title text.
        waitFor { prompt()?.isShowing == true && views(prompt()!!.window!!.decorView).any { (it as? TextView)?.text?.toString() == title } }
        assertTrue(views(prompt()!!.window!!.decorView).any { (it as? TextView)?.text?.toString() == title })
        // The neutral button must lead to a stored LATER response.
        prompt()!!.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        waitFor { prompt()?.isShowing == false }
        // single fails unless exactly one stored response has this resource ID.
        assertEquals(UserResponse.LATER, ResourceUpdateStatePersistence.getResponses().single { it.resourceId == "LLS:STUDYBIBLE" }.response)
    }
}
