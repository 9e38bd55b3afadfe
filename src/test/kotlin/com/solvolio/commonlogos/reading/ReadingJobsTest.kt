/*
 * Checks the first reading flow under Robolectric, using the same setup, teardown, polling and
 * view walk as the hand-off tests. The single test makes LLS:LEB local before the activity exists
 * and checks that a reference key-links into it. It then drives the omnibox, a typed reference,
 * the drawer's Sermons screen with Back, and the verse picker, and reads the omnibox text after
 * each step to learn where the panel stands. Last, it stops the server and checks that a new
 * download leaves LLS:DICTIONARY remote.
 */
package com.solvolio.commonlogos.reading

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceDownloadManager
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.versepicker.view.VersePickerFragment
import com.solvolio.device.DeviceContextImpl
import com.solvolio.device.DeviceViewAnimator
import com.solvolio.digitallibrary.DownloadReason
import com.solvolio.digitallibrary.KeyLinkError
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.nio.file.Files
import java.time.Duration

/** Reading from the start: the signed-in workspace shows the Bible's text, the omnibox opens on a touch, the Bible downloads. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceContextImpl::class, DeviceViewAnimator::class])
class ReadingJobsTest {
    /**
     * Stays null if setup fails before the activity is built, and stop() then skips its teardown
     * chain.
     */
    private var controller: ActivityController<ReaderSuiteMainActivity>? = null
    private val app get() = RuntimeEnvironment.getApplication()
    private val catalog get() = CommonLogosServices.getLibraryCatalog()

    @Before
    fun signIn() {
        // A fresh folder keeps LLS:LEB remote at the start, which the first assert below relies
        // on.
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("reading").toString())
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame")
        catalog.startUpdatingLibrary()
        // The catalog must finish updating before getResourceInfo is called, or its !! would fail.
        waitFor { !catalog.isUpdating }
    }

    @After
    fun stop() {
        // Destroy comes before the server stops.
        controller?.pause()?.stop()?.destroy() // its panels' work ends with its window
        StandInServer.stop()
        System.clearProperty(DataStore.DATA_FOLDER_PROPERTY)
    }

    private fun waitFor(done: () -> Boolean) {
        // There is no failure on timeout, so callers assert again after waiting.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
    }

    /**
     * Collects root and every descendant of the given type, parents before children.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        (if (type.isInstance(root)) listOf(type.cast(root)) else emptyList()) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList())

    @Test
    fun downloadedBibleOpensInTheWorkspaceAndTheOmniboxOpensOnATouch() {
        val fields = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.DOWNLOAD_STATE)
        // Checked before downloading, so the test shows that the download below is what makes the
        // Bible local.
        assertFalse(catalog.getResourceInfo("LLS:LEB", fields)!!.downloadState.isLocal)
        ResourceDownloadManager.getInstance().startDownloadingResource("LLS:LEB", DownloadReason.USER)
        waitFor { catalog.getResourceInfo("LLS:LEB", fields)!!.downloadState.isLocal }
        assertTrue(catalog.getResourceInfo("LLS:LEB", fields)!!.downloadState.isLocal)
        // Parses the reference string, and the key link with it must succeed once the Bible is
        // local.
        val reference = LogosServices.getDataTypeManager(app).tryLoadReference("bible.43.3.16")
        val result = LogosServices.getKeyLinkManager(app).keyLink(KeyLinkRequest(reference, null, true, true))
        assertEquals(KeyLinkError.SUCCESS, result.error)

        // Built only after the download, so the workspace opens the local copy.
        val activity = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).also { controller = it }.setup().get()
        // The flipper's current child is the page on show, and it is looked up again on every
        // call.
        val page = { views(activity.window.decorView, ViewFlipper::class.java).first { it.id == R.id.read_page_flipper }.currentView }
        // The panel's first page is shown and gets a size; the downloaded Bible opens at the
        // default reference, whose verses the closed omnibox names.
        val omnibox = { views(activity.window.decorView, TextView::class.java).first { it.id == R.id.omnibox && it.isShown } }
        // An exact match, so the wait ends only at the default reference, not at any text.
        waitFor { omnibox().text.toString() == "John 1:1-5" }
        assertEquals("John 1:1-5", omnibox().text.toString())
        val renderer = page().findViewById<View>(R.id.read_display_resource)
        // A zero width or height would mean the renderer was never laid out.
        assertTrue(page().visibility == View.VISIBLE && renderer.width > 0 && renderer.height > 0)

        // A touch on the omnibox opens it: typed text lists the reference and the search actions.
        val time = android.os.SystemClock.uptimeMillis()
        omnibox().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // The abbreviation "Jn" is typed, and the list must name it in full as "John 3:16".
        omnibox().text = "Jn 3:16"
        // Reduced to strings, so containsAll compares labels whichever views hold them.
        val shown = { views(activity.window.decorView, TextView::class.java).filter { it.isShown }.map { it.text.toString() } }
        waitFor { shown().containsAll(listOf("John 3:16", "Search in this resource")) }
        assertTrue(shown().toString(), shown().containsAll(listOf("John 3:16", "Search in this resource")))

        // Going there gives the panel a step to go back to; Back on a screen over the workspace
        // still closes that screen and leaves the panel where it is.
        views(activity.window.decorView, TextView::class.java).first { it.isShown && it.text.toString() == "John 3:16" }.let { item ->
            generateSequence(item as View) { it.parent as? View }.first { it.isClickable }.performClick() }
        waitFor { omnibox().text.startsWith("John 3:") }
        // The exact range is kept, so the later check can show that Back left the panel where it
        // was.
        val there = omnibox().text.toString()
        // The call returns whether the feature was selected, and the Sermons screen is then found
        // by its fragment tag prefix.
        assertTrue(activity.selectDrawerFeature(AppFeature.SERMONS))
        val sermons = { activity.supportFragmentManager.fragments.any { it.tag?.startsWith("DocumentsScreen") == true } }
        waitFor { sermons() }
        activity.onBackPressed()
        waitFor { !sermons() }
        // The Triple compares all three at once: the screen is closed, the range is still in John
        // 3, and the omnibox text is unchanged.
        assertEquals(Triple(false, true, there), Triple(sermons(), there.startsWith("John 3:"), omnibox().text.toString()))

        // The verse picker button opens the picker for the open Bible; a verse picked in its grid opens in the panel
        // (at the page holding it, whose verses the omnibox names).
        views(activity.window.decorView, View::class.java).first { it.isShown && it.contentDescription == app.getString(R.string.reading_action_bar_verse_picker) }.performClick()
        // A null view, before the picker's view is created, counts as not found.
        val picker = { activity.supportFragmentManager.fragments.filterIsInstance<VersePickerFragment>().lastOrNull()?.view }
        // Tapped in the order book, chapter, verse, and each cell is waited for because the grid
        // changes after every tap.
        for (cell in listOf("John", "1", "3")) {
            val found = { picker()?.let { views(it, TextView::class.java) }?.firstOrNull { it.isShown && it.isClickable && it.text == cell } }
            waitFor { found() != null }
            found()!!.performClick()
        }
        waitFor { omnibox().text.startsWith("John 1:") }
        // Verse 3 lies on a page that starts in John 1, so any John 1 range passes.
        assertTrue(omnibox().text.toString(), omnibox().text.startsWith("John 1:"))

        // With the service gone a download fails: the dictionary stays remote.
        StandInServer.stop()
        ResourceDownloadManager.getInstance().startDownloadingResource("LLS:DICTIONARY", DownloadReason.USER)
        // A fixed sleep instead of waitFor, since the expected state is no change; the failing
        // attempt gets 1.5 s before the check.
        Thread.sleep(1500)
        assertFalse(catalog.getResourceInfo("LLS:DICTIONARY", fields)!!.downloadState.isLocal)
    }
}
