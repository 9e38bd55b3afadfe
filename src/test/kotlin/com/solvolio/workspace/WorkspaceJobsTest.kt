package com.solvolio.workspace

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.device.DeviceContextImpl
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.utility.ParametersDictionary
import com.solvolio.device.DeviceViewAnimator
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import com.solvolio.workspace.model.WorkspaceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files
import java.time.Duration

/** The workspace as the user reaches it right after signing in: its reading panels and its tab editor. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceContextImpl::class, DeviceViewAnimator::class])
class WorkspaceJobsTest {
    private val started = mutableListOf<ActivityController<ReaderSuiteMainActivity>>()

    /** Destroys the activities (their fragments stop listening to the workspace) before the server stops. */
    @After
    fun stopServer() {
        started.forEach { it.pause().stop().destroy() }
        StandInServer.stop()
    }

    /** Runs the main looper (and so posted work and animations) for a while, letting background work finish. */
    private fun settle(millis: Long = 6000, done: () -> Boolean = { false }) {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** Signs in as SignInActivity does (the catalog update starts with the main screen) and opens the workspace. */
    private fun signedInWorkspace(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The workspace as on a first start (WorkspaceManager keeps the one it loaded for the whole JVM).
        WorkspaceManager::class.java.getDeclaredField("workspaceModel").apply { isAccessible = true }.set(null, null)
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("workspace-jobs").toString())
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0))
            .putBoolean("SignalsPermissionAllowed", true).putBoolean("LogosBasicUnlockedShown", true).commit()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame")
        CommonLogosServices.getLibraryCatalog().startUpdatingLibrary()
        return Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).also { started.add(it) }.setup().get()
    }

    /** The signed-in workspace with its tab editor opened from the tabs button, once both have settled. */
    private fun signedInTabEditor(): Activity = signedInWorkspace().also {
        settle(3000)
        it.findViewById<View>(R.id.editorWorkspaceButton).performClick()
        settle(3000)
    }

    @Test
    fun theFirstWorksheetShowsTheBibleWhileTheCatalogIsStillBeingFilled() {
        val activity = signedInWorkspace()
        val pager = activity.findViewById<View>(R.id.workspaceViewPager)
        fun shownPages() = views(pager).filterIsInstance<ViewFlipper>()
            .filter { it.visibility == View.VISIBLE && it.getChildAt(it.displayedChild)?.visibility == View.VISIBLE }
        settle { shownPages().isNotEmpty() }
        // The tab editor below the workspace is hidden: a long press the page doesn't take reaches none of its cards.
        assertEquals(false, activity.findViewById<View>(R.id.recyclerView)?.isShown)

        // No "cannot be opened" (the catalog didn't know the Bible yet), no "could not be opened online" (no
        // resource file to fetch), and the page the renderer draws into is shown.
        assertNull(ShadowToast.getTextOfLatestToast())
        val errors = views(pager).filter { it.id == R.id.read_resource_error && it.visibility == View.VISIBLE }
        assertEquals(emptyList<View>(), errors)
        val page = shownPages().first().let { it.getChildAt(it.displayedChild) }.findViewById<View>(R.id.read_display_resource)
        assertTrue(page.width > 0 && page.height > 0)
    }

    @Test
    fun theTabEditorShowsEachTabAndSplitsOne() {
        val activity = signedInTabEditor()

        // Each worksheet is a card of the measured size with the title of what it shows.
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val cards = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.splitWorksheetButton)?.visibility == View.VISIBLE }
        assertTrue(cards.isNotEmpty())
        assertTrue(cards.all { it.width > 0 && it.height > 0 })
        assertEquals("Sample English Bible (KJV text)", cards[0].findViewById<TextView>(R.id.resourceOneTitle).text.toString())
        // The open tab was snapshotted as the editor opened: the picture is stored and its card draws it.
        val snapshot = { WorkspaceSnapshotManager.getSnapshotUrl(activity, WorkspaceManager.getCurrentWorkspace().worksheets[0].sections[0].id) }
        val drawn = { cards[0].findViewById<ImageView>(R.id.sectionOneImage).drawable is BitmapDrawable }
        settle(20000) { snapshot().isNotEmpty() && drawn() }
        assertTrue(snapshot().isNotEmpty() && drawn())

        // Split: the first worksheet gets a second, pending section that asks what to open there.
        cards[0].findViewById<View>(R.id.splitWorksheetButton).performClick()
        settle(2000)
        val sections = CommonLogosServices.getWorkspaceManager().getCurrentWorkspace().worksheets[0].sections
        assertEquals(listOf(false, true), sections.map { it.isPending })
        assertEquals(View.VISIBLE, cards[0].findViewById<View>(R.id.pendingWorksheetTwoText).visibility)

        // Add tab, the picker's Tools, Notes: back in the editor the new tab's card is the centred one, titled.
        activity.findViewById<View>(R.id.addWorksheetButton).performClick()
        settle(3000)
        activity.findViewById<ViewPager>(R.id.worksheetViewPager).currentItem = 1
        settle(1000)
        val notesRow = views(activity.window.decorView).first { it.id == R.id.toolItemName && (it as TextView).text == "Notes" && it.isShown }
        var row: View = notesRow
        while (row.parent !is android.widget.ListView) row = row.parent as View
        (row.parent as android.widget.ListView).let { it.performItemClick(row, it.getPositionForView(row), 0) }
        settle(5000)
        activity.findViewById<View>(R.id.editorWorkspaceButton).performClick()
        settle(3000)
        val notesTitle = views(activity.findViewById(R.id.recyclerView)).first { it.id == R.id.resourceOneTitle && (it as TextView).text == "Notes" }
        assertTrue(android.graphics.Rect().let { notesTitle.getGlobalVisibleRect(it) && it.left < activity.window.decorView.width / 2 })
    }

    /** A finger drawn across the window from [fromX] to [toX] at height [y] (or up or down to [toY]). */
    private fun swipe(activity: Activity, fromX: Int, toX: Int, y: Int, toY: Int = y) {
        val down = android.os.SystemClock.uptimeMillis()
        fun send(action: Int, i: Int) = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
            (fromX + (toX - fromX) * i / 12).toFloat(), (y + (toY - y) * i / 12).toFloat(), 0).also { activity.window.decorView.dispatchTouchEvent(it) }.recycle()
        send(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..12) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            send(MotionEvent.ACTION_MOVE, i)
        }
        send(MotionEvent.ACTION_UP, 12)
    }

    @Test
    fun oneFingerTurnsToTheNextTabWhenTheTextScrollsAndTheBottomBarCountsTheTabs() {
        // With "Scroll instead of turning pages" on (a one-finger swipe doesn't turn the text's pages).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("SCROLLING_READ_VIEW", true).commit()
        val activity = signedInWorkspace()
        settle(3000)
        assertEquals("3", activity.findViewById<TextView>(R.id.editorWorkspaceButtonText).text.toString())
        // A finger drawn up the text scrolls it: each step cancels the last, whose result still comes back.
        swipe(activity, 360, 360, 1000, 400)
        settle(1500)
        assertEquals(0, activity.findViewById<ViewPager>(R.id.workspaceViewPager).currentItem)

        swipe(activity, 648, 72, 640)
        settle(1500)
        assertEquals(1, activity.findViewById<ViewPager>(R.id.workspaceViewPager).currentItem)
        assertEquals(1, CommonLogosServices.getWorkspaceManager().getCurrentWorkspace().selectedIndex)
    }

    @Test
    fun backInLinkModeKeepsTheLinksAndStaysInTheTabEditor() {
        val activity = signedInTabEditor()
        activity.findViewById<View>(R.id.link_worksheets).performClick()
        settle(2000)
        // The first two tabs' cards (the add button's card at the start has an empty section too).
        views(activity.findViewById(R.id.recyclerView)).filter { it.id == R.id.worksheetTopSection && it.isShown }
            .filter { it.findViewById<TextView>(R.id.resourceOneTitle).text.isNotEmpty() }.take(2).forEach { it.performClick() }
        settle(20000) { activity.findViewById<TextView>(R.id.worksheetsLinked).text.toString() == "2 tabs linked" }
        assertEquals("2 tabs linked", activity.findViewById<TextView>(R.id.worksheetsLinked).text.toString())

        activity.onBackPressed()
        settle(2000)
        // Like the Back arrow: the editor is back in its normal mode and the two tabs share one link set.
        assertTrue(activity.findViewById<View>(R.id.link_worksheets).isShown)
        val links = CommonLogosServices.getWorkspaceManager().getCurrentWorkspace().worksheets.take(2).map { it.sections[0].linkSet }
        assertTrue(links[0] != null && links[0] == links[1])

        // The Bible moved to John 3:2 takes the linked notes to their note on it, and they don't drag it back.
        val (bible, notes) = CommonLogosServices.getWorkspaceManager().getCurrentWorkspace().worksheets.take(2).map { it.sections[0] }
        val uri = LogosResUri.create(ParametersDictionary(bible.settings)["Id"], "bible.43.3.2", null, null, null, null).uri
        CommonLogosServices.getWorkspaceManager().route(ReadingFeatureArguments(uri, bible.id), OpenLocation.PREFER_CURRENT)
        val references = { listOf(bible, notes).map { ParametersDictionary(it.settings)["Reference"] } }
        settle(20000) { references()[1] != null }
        settle(3000)
        assertEquals(listOf("bible.43.3.1-43.3.3", "bible.43.3.1-43.3.3"), references())
    }

    @Test
    fun backFromAScreenOverTheWorkspaceReturnsToTheTabShownBefore() {
        val activity = signedInWorkspace() as ReaderSuiteMainActivity
        settle(3000) // the first tabs' panels open (the Bible, then the study Bible bound to it) and are in their back history
        fun readLater() = activity.supportFragmentManager.fragments.firstOrNull { it.tag?.startsWith("ReadLaterScreen") == true }
        assertTrue(activity.selectDrawerFeature(com.solvolio.commonlogos.app.AppFeature.READ_LATER))
        settle { readLater()?.view?.isShown == true }
        activity.onBackPressed()
        settle(3000)
        assertEquals(null to 0, readLater() to WorkspaceManager.getCurrentWorkspace().selectedIndex)
        assertTrue(activity.findViewById<View>(R.id.workspaceViewPager).isShown)
    }

    @Test
    fun aTabDraggedBackAndMovedOntoTheNextKeepsItsPlaceInTheStoreTheEditorAndThePager() {
        val activity = signedInTabEditor()
        val ids = WorkspaceManager.getCurrentWorkspace().worksheets.map { it.id }
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as WorkspaceEditorWorksheetAdapter
        val pager = activity.findViewById<ViewPager>(R.id.workspaceViewPager).adapter as WorkspaceWorksheetAdapter
        fun shown() = listOf(WorkspaceManager.getCurrentWorkspace().worksheets.map { it.id }, adapter.items.filterNotNull().map { it.id },
            (0 until pager.count).map { pager.getItemId(it) })
        // The second tab dragged back by a finger from its title onto the first tab's title takes its place.
        val titles = views(activity.findViewById(R.id.recyclerView)).filter { it.id == R.id.resourceOneTitle && it.isShown }
            .map { android.graphics.Rect().apply { it.getGlobalVisibleRect(this) } }.sortedBy { it.left }
        ShadowChoreographer.setPaused(true) // frames a display refresh apart, as the device driver gives them
        swipe(activity, titles[1].centerX(), titles[0].centerX() - titles[0].width() / 4, titles[0].centerY())
        ShadowChoreographer.setPaused(false)
        val moved = listOf(ids[1], ids[0], ids[2])
        settle(20000) { shown() == listOf(moved, moved, moved) }
        assertEquals(listOf(moved, moved, moved), shown())
        // Once the cards have slid into place, no card is left drawn over them (an old one, blank or with another tab's snapshot).
        settle(1500)
        activity.findViewById<RecyclerView>(R.id.recyclerView).run { assertEquals(layoutManager!!.childCount, childCount) }

        // As ItemTouchHelper calls it: the first tab over the second (adapter positions 1 and 2), then let go there.
        adapter.onItemMove(1, 2)
        adapter.onWorksheetReleased(1, 2)
        settle(20000) { shown() == listOf(ids, ids, ids) }
        assertEquals(listOf(ids, ids, ids), shown())
        // A drag whose card lost its place (its list set anew under the finger) ends moving nothing.
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val callback = ItemTouchHelperCallback(adapter)
        callback.onSelectedChanged(recycler.findViewHolderForAdapterPosition(1), ItemTouchHelper.ACTION_STATE_DRAG)
        callback.clearView(recycler, adapter.createViewHolder(recycler, adapter.getItemViewType(1)))
        settle(1000)
        assertEquals(listOf(ids, ids, ids), shown())
    }
}
