/*
 * Drives the reader's main activity under Robolectric against StandInServer, to check how reading
 * goes on after the Bible arrives and how inline search behaves. Before each test a fresh
 * temporary data folder is set, the server's address is saved as the ServerBaseUrl preference, the
 * account signs in and the library catalog finishes updating. After each test the activity is
 * destroyed before the server stops. The tests reach views by walking the decor view tree again on
 * every lookup, and they poll through waitFor, which runs queued main-looper work between checks.
 * They then read the omnibox text, toasts, worksheets and drawn pixels to see the outcome.
 */
package com.solvolio.commonlogos.reading

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceDownloadManager
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelDisplayFragment
import com.solvolio.device.DeviceContextImpl
import com.solvolio.device.DeviceViewAnimator
import com.solvolio.digitallibrary.DownloadReason
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.search.SearchFilterItemUtility
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import com.solvolio.workspace.model.WorkspaceManager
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files
import java.time.Duration

/** Reading on after the workspace opened the Bible before its download: a typed reference, kinds handed on to a new tab, inline search. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceContextImpl::class, DeviceViewAnimator::class])
class ReadingHandOffTest {
    /**
     * Stays null until a test builds the activity, so the safe calls in stop() skip the teardown
     * chain when setup failed first.
     */
    private var controller: ActivityController<ReaderSuiteMainActivity>? = null
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks CommonLogosServices again instead of keeping one instance across
     * tests.
     */
    private val catalog get() = CommonLogosServices.getLibraryCatalog()

    @Before
    fun signIn() {
        // Each test gets its own empty folder, so downloads from one test don't make LLS:LEB local
        // in the next.
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("reading").toString())
        // commit() writes at once, so the address is stored before sign-in and the catalog update
        // below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame")
        catalog.startUpdatingLibrary()
        // The catalog must know LLS:LEB before the tests ask for its info, and the !! calls there
        // depend on it.
        waitFor { !catalog.isUpdating }
    }

    @After
    fun stop() {
        controller?.pause()?.stop()?.destroy() // its panels' work ends with its window
        // Runs only after the activity's destroy, and the data folder property is cleared last.
        StandInServer.stop()
        System.clearProperty(DataStore.DATA_FOLDER_PROPERTY)
    }

    private fun waitFor(done: () -> Boolean) {
        // waitFor never fails on timeout, so each caller asserts its condition again afterwards.
        val deadline = System.currentTimeMillis() + 20_000
        // Each pass runs 50 ms of queued main-looper work and then sleeps 20 ms of real time,
        // which lets downloads and updates on other threads make progress.
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
    }

    /**
     * Depth-first and in tree order, parent before children; a view that isn't a ViewGroup ends
     * the recursion.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        (if (type.isInstance(root)) listOf(type.cast(root)) else emptyList()) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList())

    @Test
    fun aBibleDownloadedWhileOpenGoesToATypedReferenceAndOtherKindsOpenInANewTab() {
        // The workspace opens the Bible before it is downloaded: the remote copy has no milestones.
        val activity = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).also { controller = it }.setup().get()
        // The tree is walked on every call, so views added or replaced later are found, and
        // isShown drops views whose ancestors hide them.
        val shown = { views(activity.window.decorView, TextView::class.java).filter { it.isShown } }
        val omnibox = { shown().first { it.id == R.id.omnibox } }
        // An empty omnibox means no resource is open yet, so the download starts only after the
        // workspace has opened the remote copy.
        waitFor { omnibox().text.isNotEmpty() }
        val fields = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.DOWNLOAD_STATE)
        ResourceDownloadManager.getInstance().startDownloadingResource("LLS:LEB", DownloadReason.USER)
        // The !! fails the test at once if the catalog lacks LLS:LEB.
        waitFor { catalog.getResourceInfo("LLS:LEB", fields)!!.downloadState.isLocal }

        // Typed in the omnibox, the reference's row goes there in the downloaded copy (it takes the remote one's place).
        val time = android.os.SystemClock.uptimeMillis()
        // Only an ACTION_DOWN at (1,1) is sent, with no ACTION_UP, and that is enough to open the
        // omnibox for typing.
        omnibox().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        omnibox().text = "John 3:16"
        // The omnibox also holds the typed "John 3:16", so it is excluded to leave only the
        // suggestion row.
        val row = { shown().firstOrNull { it.id != R.id.omnibox && it.text.toString() == "John 3:16" } }
        waitFor { row() != null }
        var clickable: View = row()!!
        // The matched TextView may not take clicks, so the loop climbs to the nearest clickable
        // ancestor.
        while (!clickable.isClickable) clickable = clickable.parent as View
        clickable.performClick()
        // The omnibox names the verses of the page reached, not the typed text, so any John 3
        // range counts.
        waitFor { omnibox().text.startsWith("John 3:") }
        assertTrue(omnibox().text.toString(), omnibox().text.startsWith("John 3:"))

        // A kind the reading section can't show (search) handed to it opens in a new tab of its own.
        val tabs = WorkspaceManager.getCurrentWorkspace().worksheets.size
        // Recurses through each child fragment manager, so fragments nested inside others are
        // found too.
        fun all(m: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = m.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val reading = all(activity.supportFragmentManager).filterIsInstance<ReadingFragment>().first { it.isVisible }
        reading.makePendingRequest(ReadingFeatureArguments(ReadingPanelKind.SEARCH, SearchSettings().apply { searchQuery = "light"; searchFilter = SearchFilterItemUtility.createFromResourceId("LLS:LEB") }))
        waitFor { WorkspaceManager.getCurrentWorkspace().worksheets.size > tabs }
        // waitFor only waits for the count to grow, and the assert then demands exactly one new
        // worksheet.
        assertEquals(tabs + 1, WorkspaceManager.getCurrentWorkspace().worksheets.size)
        val search = WorkspaceManager.getCurrentWorkspace().worksheets.map { it.sections[0].settings }.filter { it.contains("Search") }
        // Exactly one worksheet's first section may mention Search, so the request opened one tab
        // and the earlier tabs hold no search.
        assertEquals(search.toString(), 1, search.size)
    }

    @Test
    fun searchInThisResourceShowsTheHitsAndTheirCount() {
        val activity = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).also { controller = it }.setup().get()
        val shown = { views(activity.window.decorView, TextView::class.java).filter { it.isShown } }
        val omnibox = { shown().first { it.id == R.id.omnibox } }
        // Waits until a resource is open before the omnibox is touched.
        waitFor { omnibox().text.isNotEmpty() }
        val time = android.os.SystemClock.uptimeMillis()
        omnibox().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        omnibox().text = "light"
        // Matched by label only, so the same lambda finds the row again for the second search.
        val row = { shown().firstOrNull { it.text.toString() == "Search in this resource" } }
        waitFor { row() != null }
        var clickable: View = row()!!
        while (!clickable.isClickable) clickable = clickable.parent as View
        clickable.performClick()

        // The 21 places "light" stands in the sample Bible are counted, and the words (not their paragraphs) marked in the text.
        val marked = {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
            val tinted = { p: Int -> maxOf(Color.red(p), Color.green(p), Color.blue(p)) - minOf(Color.red(p), Color.green(p), Color.blue(p)) > 40 }
            val rows = (bitmap.height / 4 until bitmap.height * 7 / 8 step 4).map { y -> (0 until bitmap.width step 4).map { x -> bitmap.getPixel(x, y) } }
            if (rows.none { Color.parseColor("#FFEBB4") in it }) 0 else rows.maxOf { row -> row.count(tinted) * 4 }
        } // the widest mark on a line of the text, once the hits' colour shows
        // A null toast gives false rather than throwing, and the prefix needs both the count 21
        // and "Paragraph" after the separator.
        val counted = { ShadowToast.getTextOfLatestToast()?.startsWith("21 hits · Paragraph") == true }
        // marked() reads drawn pixels, so it turns positive only once the hits' colour has been
        // painted.
        waitFor { counted() && marked() > 0 }
        assertTrue(ShadowToast.getTextOfLatestToast().toString(), counted())
        // The widest mark is scaled by 4 to undo the 4-pixel stride; at 360dp on xhdpi the window
        // is 720 px wide, so the limit is 240 px, and a mark that spans a whole paragraph line
        // would go past it.
        assertTrue(marked().toString(), marked() in 1..activity.window.decorView.width / 3)

        // A word the Bible lacks finds nothing: the panel keeps "light" as its search (the one its history records).
        omnibox().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        omnibox().text = "zebra"
        // The same "Search in this resource" row appears again, now for "zebra".
        waitFor { row() != null }
        clickable = row()!!
        while (!clickable.isClickable) clickable = clickable.parent as View
        clickable.performClick()
        // Waiting for the exact no-results string keeps the earlier hits toast from matching.
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.search_no_results) }
        fun all(m: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = m.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val panel = all(activity.supportFragmentManager).filterIsInstance<ResourcePanelDisplayFragment>().first { it.isVisible }
        // The pairs compare both values at once, and the query must still be "light", not "zebra".
        assertEquals(activity.getString(R.string.search_no_results) to "light", ShadowToast.getTextOfLatestToast() to panel.getInlineSearchQuery())
    }
}
