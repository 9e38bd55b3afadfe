/*
 * Tests WorkspaceLayoutsManager and the recent-workspace list directly against the default shared
 * preferences, with no activity. Workspaces are written as JSON under Mobile/Workspace keys, the
 * manager's calls are run, and the stored results are read back. The second test waits on
 * background pruning and on the presenter's callback by polling with waitUntil, which stops after
 * ten seconds without failing and leaves the failure to the asserts that follow.
 */
package com.solvolio.workspace.model

import android.os.Looper
import androidx.preference.PreferenceManager
import com.solvolio.utility.DateUtility
import com.solvolio.utility.JsonUtility
import com.solvolio.workspace.IWorkspaceLayoutsView
import com.solvolio.workspace.WorkspaceLayoutsPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Workspace layouts (saved under a name) and the recently closed workspaces (kept to the newest six). */
@RunWith(RobolectricTestRunner::class)
class WorkspaceLayoutsManagerTest {
    private val localPreferences get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /**
     * The section's id is the sheet id plus "-section" and it carries link set "link-set-A", so a
     * saved copy can be checked for fresh ids but unchanged settings and link set.
     */
    private fun sheet(id: String, settings: String = "Resource|Id=LLS:LEB") =
        Worksheet(id, 0f, mutableListOf(WorksheetSection("$id-section", settings).apply { linkSet = "link-set-A" }))

    /**
     * 86,400,000 ms is one day, so daysAgo(2) is the ISO 8601 time 48 hours before now.
     */
    private fun daysAgo(days: Int) = DateUtility.toIso8601(Date(System.currentTimeMillis() - days * 86_400_000L), false)

    @Test
    fun layoutsAreSavedRenamedUpdatedAndDeleted() {
        // A layout kept by an older version among the local workspaces moves to the synced preferences.
        val oldLayout = Workspace("old", "Sermon prep", 0, listOf(sheet("old-sheet")), null)
        localPreferences.edit().putString("Mobile/Workspace/old", JsonUtility.toJson(oldLayout)).commit()
        // The first read of savedLayouts moves the old entry; single fails unless exactly one
        // layout exists afterwards.
        val migrated = WorkspaceLayoutsManager.savedLayouts().single()
        assertEquals("Sermon prep", migrated.title)
        assertNotNull(migrated.lastAccessed)
        assertFalse(localPreferences.contains("Mobile/Workspace/old"))

        // Saving copies the workspace under fresh ids, without its pending worksheet.
        val pending = sheet("pending").apply { isPending = true }
        val workspace = Workspace("current", "Mine", 0, listOf(sheet("kept", "Search|Query=love"), pending), null)
        WorkspaceLayoutsManager.saveWorkspaceAsLayout(workspace, "Study")
        val study = WorkspaceLayoutsManager.savedLayouts().single { it.title == "Study" }
        assertNotEquals("current", study.id)
        val section = study.worksheets.single().sections.single()
        assertNotEquals("kept-section", section.id)
        assertEquals("Search|Query=love", section.settings)
        assertEquals("link-set-A", section.linkSet)

        // Renaming and updating keep the layout's id, so they replace it rather than add one.
        WorkspaceLayoutsManager.renameLayout(study.id, "Evening")
        // The replacement workspace has three sheets, so a count of 3 below shows Update replaced
        // the layout's sheets rather than keeping its one.
        WorkspaceLayoutsManager.updateLayoutFromWorkspace(study.id,
            Workspace("other", "Other", 1, listOf(sheet("a"), sheet("b"), sheet("c")), null))
        // Drops the migrated layout, leaving only the renamed one for single to find.
        WorkspaceLayoutsManager.deleteLayout("old")
        val evening = WorkspaceLayoutsManager.savedLayouts().single()
        assertEquals(study.id to "Evening", evening.id to evening.title)
        assertEquals(3, evening.worksheets.size)
    }

    @Test
    fun onlyTheSixNewestWorkspacesAreKeptAndListedAsRecentWithoutTheOpenOne() {
        val editor = localPreferences.edit()
        // Ages run from 7 down to 0, and each workspace gets age % 3 + 1 sheets: w4 has 2, w5 has
        // 3, w6 has 1. Each was last accessed that many days ago, and w0 is marked as last used.
        for (age in 7 downTo 0) {
            val workspace = Workspace("w$age", "Workspace $age", 0, List(age % 3 + 1) { sheet("w$age-$it") }, daysAgo(age))
            editor.putString("Mobile/Workspace/w$age", JsonUtility.toJson(workspace))
        }
        editor.putString("Mobile/Workspace/LastUsed", "w0").commit()

        // Pruning deletes the older ones in the background.
        pruneSavedWorkspacesCoroutine()
        // The six newest by last access are w0 to w5, so only w6 and w7 should go.
        waitUntil { WorkspaceManager.savedWorkspaces().size <= 6 }
        assertEquals((0..5).map { "w$it" }.toSet(), WorkspaceManager.savedWorkspaces().map { it.id }.toSet())

        var recent: List<WorkspaceLayoutInfo>? = null
        // A view that only records the list handed to loadLayouts and ignores the progress bar.
        WorkspaceLayoutsPresenter(object : IWorkspaceLayoutsView {
            override fun progressBarVisible(visible: Boolean) {}
            override fun loadLayouts(workspaceLayoutInfos: List<WorkspaceLayoutInfo>) { recent = workspaceLayoutInfos }
        }).loadRecent()
        // The main looper is idled inside the poll, so a result posted to the main thread is
        // delivered while waiting.
        waitUntil { shadowOf(Looper.getMainLooper()).idle(); recent != null }
        // Newest first, the open workspace (w0) left out; each with its number of tabs.
        assertEquals((1..5).map { WorkspaceLayoutInfo("w$it", "Workspace $it", it % 3 + 1) }, recent)
    }

    /**
     * Checks every 20 ms for at most ten seconds and returns either way; a condition that never
     * held then shows up as a failed assert in the caller.
     */
    private fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
    }
}
