package com.solvolio.workspace.model

import android.content.Context
import android.net.Uri
import androidx.preference.PreferenceManager
import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.utility.JsonUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/**
 * The workspace saved in the preferences and the placing of new worksheets. WorkspaceManager lives for the
 * whole JVM and upgrades old saves once, on first use: the test of that runs first (name order).
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class WorkspaceManagerTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(context)

    @Test
    fun a_firstStartUpgradesOldSavesAndLoadsTheLastUsedWorkspaceBack() {
        val last = workspace(1, "Resource|Id=LLS:LEB", "Search|QueryText=love").apply {
            worksheets[0].sections.add(WorksheetSection("linked", "Resource|Id=LLS:ESV").apply { linkSet = "link-set-A" })
            worksheets[0].splitterPosition = 0.5f
        }
        val old = workspace(0, "Resource|Id=LLS:ESV")
        preferences.edit().putString("Mobile/Workspace/${last.id}", JsonUtility.toJson(last))
            .putString("Mobile/Workspace/${old.id}", JsonUtility.toJson(old))
            .putString("Mobile/Workspace/LastUsed", last.id).commit()

        val current = WorkspaceManager.getCurrentWorkspace()
        assertEquals(json(last), json(current))
        assertNotNull(current.lastAccessed)
        awaitSaved(old.id) { it.lastAccessed != null }

        // A workspace opened and saved is the one the next start loads.
        val opened = workspace(0, "Prayers|PrayersScreen=PRAYER_LISTS")
        WorkspaceManager.openWorkspace(opened)
        awaitSaved(opened.id) { json(it) == json(opened) }
        startAgain()
        assertEquals(json(opened), json(WorkspaceManager.getCurrentWorkspace()))
    }

    @Test
    fun legacyTwoPanesBecomeOneSplitWorksheet() {
        context.getSharedPreferences("com.solvolio.commonlogos.ReadActivity", Context.MODE_PRIVATE).edit()
            .putString("FirstPaneResourceId", "LLS:ESV").putString("FirstPaneReference", "bible.43.3.16")
            .putString("SecondPaneResourceId", "LLS:LEB").commit()
        preferences.edit().putBoolean("LINK_PANELS", true).commit()
        startAgain()

        val worksheets = WorkspaceManager.getCurrentWorkspace().worksheets
        assertEquals(listOf("Resource|Id=LLS:ESV|Reference=bible.43.3.16+Resource|Id=LLS:LEB"), tabs())
        assertEquals(0.5f, worksheets[0].splitterPosition)
        assertEquals(listOf("link-set-A", "link-set-A"), worksheets[0].sections.map { it.linkSet })
    }

    @Test
    fun newWorksheetOpensAfterTheSelectedOneOrInItsPlace() {
        WorkspaceManager.openWorkspace(workspace(1, "A", "B", "C"))
        WorkspaceManager.addWorksheet("X", true)
        assertEquals(listOf("A", "B", "X", "C"), tabs())
        assertEquals(2, WorkspaceManager.getCurrentWorkspace().selectedIndex)
        WorkspaceManager.addWorksheet("Y", replaceCurrent = true)
        assertEquals(listOf("A", "B", "Y", "C"), tabs())

        // A split adds a second section at halves; removing a worksheet's last section removes the worksheet.
        val worksheet = WorkspaceManager.getCurrentWorkspace().worksheets[1]
        WorkspaceManager.addWorksheetSection(worksheet, 1, "Z")
        assertEquals(listOf("A", "B+Z", "Y", "C"), tabs())
        assertEquals(0.5f, worksheet.splitterPosition)
        WorkspaceManager.removeWorksheetSection(worksheet.sections[0])
        WorkspaceManager.removeWorksheetSection(worksheet.sections[0])
        assertEquals(listOf("A", "Y", "C"), tabs())
    }

    @Test
    fun requestsPreferTheTargetOrASectionShowingTheSameThing() {
        WorkspaceManager.openWorkspace(workspace(0, "Resource|Id=LLS:LEB", "Resource|Id=LLS:ESV", "Prayers|PrayersScreen=PRAYER_LISTS"))
        val target = WorkspaceManager.getCurrentWorkspace().worksheets[0].sections[0].id
        fun open(uri: String, target: String? = null) =
            WorkspaceManager.route(ReadingFeatureArguments(ReadingPanelKind.EMULATED_TOOL, null, Uri.parse(uri), target), OpenLocation.PREFER_CURRENT)

        // The section already showing the resource is reused, unless the request names its target section.
        assertTrue(open("logos4:Resource;Id=LLS:ESV;Reference=bible.1.1.1"))
        assertEquals(1, WorkspaceManager.getCurrentWorkspace().selectedIndex)
        open("logos4:Resource;Id=LLS:ESV;Reference=bible.1.1.2", target)
        // A resource no section shows opens in a new worksheet after the selected one.
        open("logos4:Resource;Id=LLS:NEW")
        assertEquals(listOf("Resource|Id=LLS:ESV|Reference=bible.1.1.2", "Resource|Id=LLS:NEW",
            "Resource|Id=LLS:ESV|Reference=bible.1.1.1", "Prayers|PrayersScreen=PRAYER_LISTS"), tabs())

        // A tool reuses the section of its kind; the same resource and kind is found again rather than opened twice.
        PrayersAppCommand("PRAYER", "p1").execute()
        WorkspaceManager.openWorksheetSection("Resource|Id=LLS:NEW|Reference=bible.2.1.1")
        WorkspaceManager.openWorksheetSection("Resource|Id=LLS:OTHER")
        assertEquals(listOf("Resource|Id=LLS:ESV|Reference=bible.1.1.2", "Resource|Id=LLS:NEW", "Resource|Id=LLS:OTHER",
            "Resource|Id=LLS:ESV|Reference=bible.1.1.1", "Prayers|PrayersId=p1|PrayersScreen=PRAYER"), tabs())
    }

    /** Built without touching WorkspaceManager, whose first use upgrades the saves. */
    private fun workspace(selected: Int, vararg tabs: String) = Workspace(id(), "Test", selected,
        tabs.map { Worksheet(id(), 0f, listOf(WorksheetSection(id(), it))) }, null)

    private fun id() = UUID.randomUUID().toString()

    private fun tabs() = WorkspaceManager.getCurrentWorkspace().worksheets.map { it.sections.joinToString("+") { s -> s.settings } }

    private fun json(workspace: Workspace) =
        JsonUtility.toJson(Workspace(workspace.id, workspace.title, workspace.selectedIndex, workspace.worksheets, null))

    /** Saves run in the background. */
    private fun awaitSaved(id: String, test: (Workspace) -> Boolean) {
        val deadline = System.currentTimeMillis() + 5_000
        while (WorkspaceManager.savedWorkspaces().none { it.id == id && test(it) }) {
            assertTrue("workspace $id not saved", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }

    /** As after a restart: no workspace in memory, the next one comes from the preferences. */
    private fun startAgain() {
        WorkspaceManager::class.java.getDeclaredField("workspaceModel").apply { isAccessible = true }.set(null, null)
    }
}
