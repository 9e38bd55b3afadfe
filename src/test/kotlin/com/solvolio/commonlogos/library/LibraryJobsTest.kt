package com.solvolio.commonlogos.library

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.StoreActivity
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.library.resources.facet.view.LibraryFacetFilterFragment
import com.solvolio.digitallibrary.DownloadReason
import org.robolectric.shadows.ShadowDialog
import com.solvolio.device.DeviceContextImpl
import com.solvolio.standin.DataStore
import com.solvolio.standin.LibraryResourcesHandler
import com.solvolio.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.nio.file.Files
import java.time.Duration

/** The library's books tab run as the signed-in user runs it: download from the stand-in, remove, and cancel a download. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class])
class LibraryJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun settle(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)).let { !done() } && System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        assertTrue(what, done())
    }

    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /** The library row showing [title] (the row is the parent of its title's parent chain up to the list). */
    private fun ReaderSuiteMainActivity.row(title: String): View =
        window.decorView.all().first { it.id == R.id.library_info_row && it.all().any { v -> v is TextView && v.text == title } }.parent as View

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    private fun serverUrl(url: String) = PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", url).commit()

    /** Signs in against a fresh stand-in, updates the catalog and opens the library's books tab. */
    private fun openLibrary(): ReaderSuiteMainActivity {
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("library-jobs").toString())
        serverUrl(StandInServer.start(0))
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        val catalog = CommonLogosServices.getLibraryCatalog().apply { startUpdatingLibrary() }
        settle("the catalog is updated") { !catalog.isUpdating && catalog.isRecognizedResourceId("LLS:DICTIONARY") }
        val main = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get()
        assertTrue(main.selectDrawerFeature(AppFeature.LIBRARY))
        settle("the books are listed") { runCatching { main.row("Sample Bible Dictionary") }.isSuccess }
        return main
    }

    @Test
    fun facetFilterNamesItsTermsAndNarrowsTheBooks() {
        val main = openLibrary()
        main.window.decorView.all().first { it.id == R.id.facet_filter }.performClick()
        val shown = { fragments(main.supportFragmentManager).filterIsInstance<LibraryFacetFilterFragment>().singleOrNull()?.dialog }
        settle("the facet filter shows") { shown()?.isShowing == true }
        val filter = shown()!!
        val term = { filter.window!!.decorView.all().firstOrNull { it.id == R.id.filter_child_item && (it as TextView).text == "Bible" } as TextView? }
        // The list shows the rows that fit; a finger scrolls it down to the subjects (the audio facet may come first).
        val facets = filter.window!!.decorView.all().first { it is android.widget.ExpandableListView } as android.widget.ExpandableListView
        settle("the subjects are listed") { term() != null || run { facets.scrollListBy(facets.height / 2); false } }
        // The term's name is drawn in the theme's facet colour, not left transparent.
        assertTrue(term()!!.currentTextColor ushr 24 != 0)
        val row = term()!!.parent as View
        val list = row.parent as android.widget.ExpandableListView
        list.getPositionForView(row).let { list.performItemClick(row, it, list.getItemIdAtPosition(it)) }
        filter.onBackPressed()
        settle("only the Bible is listed") { runCatching { main.row("Sample Bible Dictionary") }.isFailure }
        main.row("Sample English Bible (KJV text)")
        StandInServer.stop()
    }

    @Test
    fun booksAreDownloadedRemovedAndCancelled() {
        val main = openLibrary()
        val catalog = CommonLogosServices.getLibraryCatalog()

        // Download: the stand-in serves the sample resource, which is installed and marked local.
        main.row("Sample Bible Dictionary").findViewById<View>(R.id.library_info_download).performClick()
        settle("the dictionary is downloaded") { catalog.isResourceLocal("LLS:DICTIONARY") }
        settle("the Downloading bar goes once it ends") { main.findViewById<View>(R.id.downloading_group).visibility == View.GONE }

        // Remove from device leaves it remote again.
        main.row("Sample Bible Dictionary").findViewById<View>(R.id.library_item_kebab_menu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().window!!.decorView.all()
            .first { it is TextView && it.text == app.getString(R.string.library_remove) }.performClick()
        settle("the dictionary is removed") { !catalog.isResourceLocal("LLS:DICTIONARY") }

        // A book the stand-in sends slowly is DOWNLOADING (so Cancel finds it); Cancel ends it back as remote.
        System.setProperty(LibraryResourcesHandler.PACE_PROPERTY, "2048")
        main.row("Sample Bible Commentary").findViewById<View>(R.id.library_info_download).performClick()
        settle("the commentary is downloading") { catalog.getAnyDownloadingResources(DownloadReason.USER) == listOf("LLS:COMMENTARY") }
        val row = { main.row("Sample Bible Commentary") }
        settle("its row shows the progress ring") { row().findViewById<View>(R.id.library_info_download_progress).visibility == View.VISIBLE }
        val cancel = main.findViewById<TextView>(R.id.downloading_cancel)
        assertEquals(View.VISIBLE, cancel.visibility)
        cancel.performClick()
        System.setProperty(LibraryResourcesHandler.PACE_PROPERTY, "0")
        settle("the cancelled download ends") { catalog.getAnyDownloadingResources(DownloadReason.USER).isEmpty() }
        assertTrue(!catalog.isResourceLocal("LLS:COMMENTARY"))
        // The row drops its progress ring for its Download button again as the download ends (not with the catalog's
        // refresh 1.5 s later), and the bar goes.
        val ended = SystemClock.uptimeMillis() // the looper's clock, which the catalog's delayed refresh runs on
        settle("the row shows Download again") { row().findViewById<View>(R.id.library_info_download).visibility == View.VISIBLE }
        assertTrue(SystemClock.uptimeMillis() - ended < 1500)
        assertEquals(View.GONE, row().findViewById<View>(R.id.library_info_download_progress).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.downloading_group).visibility)
        StandInServer.stop()
    }

    /** The Books tab's store item sits on the library's own toolbar (the Reading tab's list had one of its own, with no listener) and opens the store. */
    @Test
    fun storeItemOpensTheStore() {
        val main = openLibrary()
        val store = { main.window.decorView.all().firstOrNull { it is ActionMenuItemView && it.isShown && it.itemData.title == app.getString(R.string.store) } }
        settle("the store item shows") { store() != null }
        store()!!.performClick()
        assertEquals(StoreActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        StandInServer.stop()
    }

    /** A book tapped in the library opened from the drawer opens in a tab of the workspace. */
    @Test
    fun aBookTappedInTheLibraryOpensInATab() {
        val main = openLibrary()
        val title = main.row("Sample Bible Dictionary").all().first { it is TextView && it.text == "Sample Bible Dictionary" }
        generateSequence(title) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val opened = { CommonLogosServices.getWorkspaceManager().getCurrentWorkspace().worksheets.any { w -> w.sections.any { "LLS:DICTIONARY" in it.settings } } }
        settle("the dictionary opens in a tab") { opened() }
        StandInServer.stop()
    }
}
