package com.solvolio.workspace

import android.app.Activity
import android.app.AlertDialog
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.device.DeviceContextImpl
import com.solvolio.device.DeviceViewAnimator
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import com.solvolio.workspace.model.WorkspaceLayoutsManager
import com.solvolio.workspace.model.WorkspaceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.nio.file.Files
import java.time.Duration

/** Workspace layouts as the tab editor's Layouts button reaches them: save, rename, update, delete, open, recent. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceContextImpl::class, DeviceViewAnimator::class])
class WorkspaceLayoutsJobsTest {
    /**
     * JUnit runs this after every test, whether it passed or failed, so the server started in
     * signedInEditor never outlives its test.
     */
    @After
    fun stopServer() = StandInServer.stop()

    /**
     * It advances the main looper by 50 ms of simulated time, then sleeps 20 ms of real time so
     * background threads can post their results back. A 2000 ms call therefore runs at most 100
     * rounds.
     */
    private fun settle(millis: Long = 2000) {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /**
     * Walks the tree depth first, parent before children, with children in child order; a view
     * that is not a ViewGroup gives a one-element list.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun signedInEditor(): Activity {
        val app = RuntimeEnvironment.getApplication()
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("workspace-layouts").toString())
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0))
            .putBoolean("SignalsPermissionAllowed", true).putBoolean("LogosBasicUnlockedShown", true).commit()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame")
        val activity = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get()
        // The first wait lets the main screen and its first tabs load before the tabs button is
        // pressed; the second lets the editor open.
        settle(3000)
        activity.findViewById<View>(R.id.editorWorkspaceButton).performClick()
        settle(3000)
        return activity
    }

    /** Opens the Layouts modal and gives the titles of the rows it lists. */
    private fun openLayouts(activity: Activity): List<String> {
        activity.findViewById<View>(R.id.layoutsButton).performClick()
        settle()
        // Titles come back in the view tree's child order, so equality checks against them also
        // check the order on screen.
        return rows(activity).map { it.findViewById<TextView>(R.id.workspaceTitle).text.toString() }
    }

    /**
     * A row is a direct child of the layout list that contains a title view. The parent check
     * drops nested views, and the id check drops the title view itself, so each row is counted
     * once.
     */
    private fun rows(activity: Activity): List<View> = views(activity.findViewById(R.id.layoutRecyclerView))
        .filter { it.findViewById<View>(R.id.workspaceTitle) != null && it.id != R.id.workspaceTitle && it.parent === activity.findViewById(R.id.layoutRecyclerView) }

    /**
     * Kotlin's first throws NoSuchElementException when no row has that title, failing the test at
     * the step that expected it.
     */
    private fun row(activity: Activity, title: String): View =
        rows(activity).first { it.findViewById<TextView>(R.id.workspaceTitle).text.toString() == title }

    /** Taps [option] in the pop-up menu of the row titled [title]. */
    private fun rowOption(activity: Activity, title: String, option: String) {
        row(activity, title).findViewById<View>(R.id.itemOption).performClick()
        settle(500)
        @Suppress("UNCHECKED_CAST")
        val roots = Class.forName("android.view.WindowManagerGlobal").let { c ->
            c.getDeclaredField("mViews").apply { isAccessible = true }.get(c.getMethod("getInstance").invoke(null)) as List<View> }
        val item = roots.flatMap { views(it) }.last { it is TextView && it.text.toString() == option }
        // Climbs from the matched text to the direct child of its AdapterView, because
        // performItemClick needs that item view and its position. If no AdapterView ancestor
        // exists, the cast to View fails once the climb passes the top of the window.
        var child: View = item
        while (child.parent !is AdapterView<*>) child = child.parent as View
        val list = child.parent as AdapterView<*>
        list.performItemClick(child, list.getPositionForView(child), 0)
        settle(500)
    }

    /**
     * Casts the latest dialog to the platform AlertDialog; which is one of the
     * AlertDialog.BUTTON_* constants.
     */
    private fun dialogButton(which: Int): View = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which)

    /**
     * Opens the modal, runs the toolbar's add action, and checks that the positive button is
     * disabled before a name is typed. It then types the name and confirms.
     */
    private fun saveOpenTabsAs(activity: Activity, name: String) {
        openLayouts(activity)
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.add_workspace, 0)
        settle(500)
        assertFalse(dialogButton(AlertDialog.BUTTON_POSITIVE).isEnabled) // an empty name can't be saved
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.layout_name).setText(name)
        dialogButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    @Test
    fun layoutsAreSavedRenamedUpdatedDeletedOpenedAndTheOldTabsListedUnderRecent() {
        val activity = signedInEditor()
        // The tab count is read before anything changes; later checks expect one fewer, since a
        // tab is closed before Update (three open tabs give a layout of two).
        val openTabs = WorkspaceManager.getCurrentWorkspace().worksheets.size
        // The open tabs are no layout of their own: Saved lists only the way to Recent.
        assertEquals(listOf("Recent"), openLayouts(activity))
        activity.onBackPressed()
        settle()

        saveOpenTabsAs(activity, "Study set")
        saveOpenTabsAs(activity, "Evening")
        // Recent stays first, and the layout saved later is listed above the one saved before it.
        assertEquals(listOf("Recent", "Evening", "Study set"), openLayouts(activity))

        rowOption(activity, "Study set", "Rename")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.layout_name).setText("Morning")
        dialogButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(500)
        // The row is found by its new title only if the rename reached the list.
        assertEquals("Morning", row(activity, "Morning").findViewById<TextView>(R.id.workspaceTitle).text.toString())

        // With a tab closed, Update writes the open tabs into the layout; Delete drops the other one.
        activity.onBackPressed()
        settle()
        // Removes the first shown section; when that is its worksheet's only section, the whole
        // tab goes, which the openTabs - 1 checks below rely on.
        views(activity.findViewById(R.id.recyclerView)).first { it.id == R.id.removeSectionOneButton && it.isShown }.performClick()
        settle(3000)
        openLayouts(activity)
        rowOption(activity, "Morning", "Update")
        // Update waits for this confirmation, while Delete on the next step is checked with no
        // dialog confirmed.
        dialogButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(500)
        rowOption(activity, "Evening", "Delete")
        // Reads the store rather than the screen: only Morning remains, holding the tab count that
        // was open when Update ran.
        val saved = WorkspaceLayoutsManager.savedLayouts()
        assertEquals(listOf("Morning" to openTabs - 1), saved.map { it.title to it.worksheets.size })

        // Opening it puts an untitled copy in place of the open tabs, which go to Recent.
        val before = WorkspaceManager.getCurrentWorkspace().id
        row(activity, "Morning").performClick()
        settle()
        assertEquals(openTabs - 1, WorkspaceManager.getCurrentWorkspace().worksheets.size)
        // The open workspace's id differs from the saved layout's, showing the open tabs are a
        // copy rather than the layout itself.
        assertTrue(WorkspaceManager.getCurrentWorkspace().id != saved[0].id)
        assertEquals(listOf("Recent", "Morning"), openLayouts(activity))
        row(activity, "Recent").performClick()
        settle()
        // The one entry is the workspace set aside when Morning opened; having no name, it is
        // titled by its tab count.
        val recent = rows(activity)
        assertEquals(1, recent.size)
        assertEquals(resourcesTabs(activity, openTabs - 1), recent[0].findViewById<TextView>(R.id.workspaceTitle).text.toString())

        // Deleting the recent entry removes those tabs for good.
        rowOption(activity, resourcesTabs(activity, openTabs - 1), "Delete")
        settle()
        // before is the id of the workspace that opening Morning replaced, so its absence shows
        // the delete reached the saved workspaces, not just the list.
        assertFalse(WorkspaceManager.savedWorkspaces().any { it.id == before })
    }

    /**
     * getQuantityString picks the plural form for n under the current locale and formats n into
     * it, so the expected title matches what the screen builds.
     */
    private fun resourcesTabs(activity: Activity, n: Int) = activity.resources.getQuantityString(R.plurals.layout_number_of_tabs, n, n)
}
