/*
 * Drives DequeScreenHistory directly, with a dispatcher whose go and goBack do nothing. A Steps
 * transaction records the add, remove, enter and exit calls each navigation makes. The go helper
 * runs a navigation against a fresh transaction, then commits the transaction's state back into
 * the history. Other tests save the history into a Bundle, pass it through a Parcel and restore it
 * into a new history. The last test round-trips app commands through their saved settings strings
 * into worksheet sections.
 */
package com.solvolio.navigation

import android.os.Bundle
import android.os.Parcel
import com.solvolio.commonlogos.prayers.view.PrayersFeatureArguments
import com.solvolio.commonlogos.prayers.view.PrayersMainFragment
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.commonlogos.search.SearchFragment
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.utility.ParametersDictionary
import com.solvolio.workspace.HomepageScreen
import com.solvolio.workspace.LibraryScreen
import com.solvolio.workspace.ReadLaterScreen
import com.solvolio.workspace.WorksheetSectionManager
import com.solvolio.workspace.WorkspaceScreen
import com.solvolio.workspace.model.WorksheetSection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Screen history (back, tags, saved state) and app commands saved as worksheet section settings. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * Dispatching is stubbed out, so only the history's own bookkeeping is under test.
     */
    private val dispatcher = object : ScreenDispatcher() {
        override fun go(navigation: ScreenNavigation, screenHistory: ScreenHistory) = Unit
        override fun goBack(screenHistory: ScreenHistory) = false
    }
    private val history = DequeScreenHistory()

    /**
     * Records each call as "verb ScreenName" so a test can compare the exact sequence; state holds
     * whatever the history puts there during go.
     */
    private class Steps : ITransaction {
        val steps = ArrayList<String>()
        override var state: Any? = null
        override fun add(toAdd: ScreenNavigation) { steps += "add " + toAdd.screen.name }
        override fun remove(toRemove: ScreenNavigation) { steps += "remove " + toRemove.screen.name }
        override fun enter(toEnter: ScreenNavigation) { steps += "enter " + toEnter.screen.name }
        override fun exit(toExit: ScreenNavigation) { steps += "exit " + toExit.screen.name }
    }

    private fun go(screen: Screen, addToHistory: Boolean = true): List<String> {
        val transaction = Steps()
        history.go(ScreenNavigation(dispatcher, history, screen, addToHistory), transaction)
        // The state the history set on the transaction during go is handed back to it here, after
        // the navigation finishes.
        history.commitState(transaction.state)
        return transaction.steps
    }

    private fun back(): Pair<Screen?, List<String>> {
        val transaction = Steps()
        // goBack returns the screen it lands on, or null when nothing is left to go back to,
        // paired with the steps it recorded.
        return history.goBack(dispatcher, transaction) to transaction.steps
    }

    @Test
    fun historyKeepsOneEntryPerTagAndGoesBackInOrder() {
        assertEquals(listOf("add WorkspaceScreen", "enter WorkspaceScreen"), go(WorkspaceScreen()))
        // The workspace is kept alive when left; other screens are removed on exit.
        assertEquals(listOf("exit WorkspaceScreen", "add LibraryScreen", "enter LibraryScreen"), go(LibraryScreen()))
        // Leaving the library both exits and removes it, unlike the workspace before it.
        assertEquals(listOf("exit LibraryScreen", "remove LibraryScreen", "add HomepageScreen", "enter HomepageScreen"),
            go(HomepageScreen()))
        // Another screen with the same tag moves to the top instead of adding an entry; the same screen again is dropped.
        go(LibraryScreen(LibraryScreen.Tab.READING))
        assertEquals(emptyList<String>(), go(LibraryScreen()))
        // Untagged screens are distinct entries; a screen kept out of history is gone once left.
        go(ReadLaterScreen())
        go(ReadLaterScreen())
        // Kept out of history, so no entry for this visit is left behind.
        go(HomepageScreen(), addToHistory = false)
        go(WorkspaceScreen())

        // generateSequence stops at the first null, so this walks back until goBack has nowhere to
        // go. The workspace sits on top, above the two ReadLater entries and the library. Neither
        // homepage visit remains.
        val names = generateSequence { back().first?.name }.toList()
        assertEquals(listOf("ReadLaterScreen", "ReadLaterScreen", "LibraryScreen"), names)
        assertEquals("LibraryScreen", history.current?.screen?.name)
        assertFalse(history.canGoBack())
        // Going back from the bottom entry returns null and records no steps.
        assertEquals(null to emptyList<String>(), back())
    }

    @Test
    fun goingBackLeavesTheCurrentScreenAndEntersThePreviousOne() {
        go(HomepageScreen())
        go(LibraryScreen())
        val (screen, steps) = back()
        assertEquals("HomepageScreen", screen?.name)
        // Going back makes the same four calls that navigating forward to the homepage would.
        assertEquals(listOf("exit LibraryScreen", "remove LibraryScreen", "add HomepageScreen", "enter HomepageScreen"), steps)
    }

    @Test
    fun savedHistoryRestoresFromTheWorkspaceDown() {
        go(HomepageScreen())
        go(LibraryScreen(LibraryScreen.Tab.READING))
        go(WorkspaceScreen())
        go(ReadLaterScreen())
        val bundle = Bundle()
        history.saveState(bundle)
        val parcel = Parcel.obtain()
        // Writing the bundle through a Parcel and reading it back forces the saved screens to
        // actually be parceled, not just held in memory.
        bundle.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The class loader is needed so the Screen parcelables inside the bundle can be rebuilt.
        val restoredBundle = parcel.readBundle(javaClass.classLoader)!!
        parcel.recycle()

        val restored = DequeScreenHistory()
        restored.restoreState(restoredBundle, dispatcher)
        // Screens above the workspace are dropped; the rest come back in order.
        assertEquals("WorkspaceScreen", restored.current?.screen?.name)
        // The library's tab survives the save and restore.
        assertEquals(LibraryScreen.Tab.READING, (restored.goBack(dispatcher, Steps()) as LibraryScreen).currentTab)
        assertEquals("HomepageScreen", restored.goBack(dispatcher, Steps())?.name)
        assertNull(restored.goBack(dispatcher, Steps()))

        // A history with no workspace screen restores empty.
        val noWorkspace = Bundle().apply { putParcelableArrayList("com.solvolio.navigation.DequeScreenHistory:Deque", arrayListOf<Screen>(HomepageScreen())) }
        assertNull(DequeScreenHistory().apply { restoreState(noWorkspace, dispatcher) }.current)
    }

    @Test
    fun appCommandsLoadBackFromTheSectionSettingsTheyAreSavedAs() {
        val prayers = PrayersFeatureArguments("PRAYER", "prayer-7", "list-2", "list-1")
        // save() gives a ParametersDictionary whose string form is what a worksheet section
        // stores; load reads that same string back.
        val prayersSettings = PrayersAppCommand(prayers).save().toString()
        val loadedPrayers = PrayersAppCommand().apply { load(ParametersDictionary(prayersSettings)) }
        assertEquals(prayers, loadedPrayers.toPrayersFeatureArguments())

        val search = SearchAppCommand(SearchFeatureArguments("LLS:LEB", "love", SearchType.BIBLE, false))
        val searchSettings = search.save().toString()
        val loadedSearch = SearchAppCommand().apply { load(ParametersDictionary(searchSettings)) }.toSearchFeatureArguments()
        assertEquals(listOf("LLS:LEB", "love", SearchType.BIBLE, false),
            listOf(loadedSearch.resourceId, loadedSearch.query, loadedSearch.searchType, loadedSearch.isUsePreviousButtonValues))
        // Saving right after loading gives the identical string, so a round trip neither loses nor
        // adds a setting.
        assertEquals(searchSettings, SearchAppCommand().apply { load(ParametersDictionary(searchSettings)) }.save().toString())

        // The kind each command saves under is the one the workspace builds its section from.
        assertTrue(WorksheetSectionManager.createFragment(WorksheetSection("p", prayersSettings)) is PrayersMainFragment)
        assertTrue(WorksheetSectionManager.createFragment(WorksheetSection("s", searchSettings)) is SearchFragment)
        // Commands built with no arguments must still save a kind that createFragment recognizes;
        // the settings string becomes the failure message if one doesn't.
        for (command in listOf(FactbookAppCommand(), ReadingPlanAppCommand(), PassageGuideAppCommand(), TopicGuideAppCommand())) {
            val settings = command.save().toString()
            assertTrue(settings, WorksheetSectionManager.createFragment(WorksheetSection("c", settings)) != null)
        }
    }
}
