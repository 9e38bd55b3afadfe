package com.solvolio.commonlogos

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.guides.textcomparison3.view.TextComparison3ListAdapter
import com.solvolio.commonlogos.search.SavedSearchTerm
import com.solvolio.commonlogos.search.SearchResultAdapter
import com.solvolio.device.DeviceContextImpl
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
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
import java.nio.file.Files

/** The drawer's Search and Text Comparison worksheets, driven as the user drives them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class])
class StudyToolsFromDrawerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun signedIn() {
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", baseUrl).commit())
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
    }
    companion object {
        private val baseUrl: String by lazy { // one server for the class: the library API base URL is read once
            System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("study-tools").toString()); StandInServer.start(0) }
    }

    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (shadowOf(Looper.getMainLooper()).idle().let { !done() } && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    private val main by lazy { Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get() }

    private fun open(feature: AppFeature) = main.also { assertTrue(it.selectDrawerFeature(feature)); settle { true } }

    private fun <T : View> find(id: Int): T = main.window.decorView.findViewById<T>(id)

    @Test
    fun searchFindsTypedWordsAndKeepsItAsASavedSearch() {
        open(AppFeature.SEARCH)
        val results = find<ExpandableListView>(R.id.search_results)
        find<View>(R.id.search_button).performClick() // an empty query searches nothing
        assertEquals(View.GONE, results.visibility)

        find<EditText>(R.id.search_query).setText("beginning")
        find<View>(R.id.search_button).performClick()
        val adapter = results.expandableListAdapter as SearchResultAdapter
        fun titles() = (0 until adapter.groupCount).flatMap { g -> (0 until adapter.getChildrenCount(g)).mapNotNull { adapter.getChild(g, it)?.title } }
        settle { titles().containsAll(listOf("Genesis 1:1", "John 1:1", "John 1:2", "Beginning")) }
        assertTrue(titles().toString(), titles().containsAll(listOf("Genesis 1:1", "John 1:1", "John 1:2", "Beginning")))

        open(AppFeature.SEARCH) // a new Search worksheet lists the search just made
        val saved = find<ExpandableListView>(R.id.saved_searches)
        assertEquals(View.VISIBLE, saved.visibility)
        assertEquals("beginning", (saved.expandableListAdapter.getChild(0, 0) as SavedSearchTerm).searchText)
    }

    @Test
    fun textComparisonStartsEmptyThenComparesTheTypedPassage() {
        val catalog = CommonLogosServices.getLibraryCatalog() // the user's Bibles, as signing in fetches them
        catalog.startUpdatingLibrary()
        settle { catalog.isRecognizedResourceId("LLS:LEB") }
        open(AppFeature.TEXT_COMPARISON)
        // No passage yet: the guide's empty state asks for one (it was a blank page).
        assertEquals(app.getString(R.string.guides_empty_state_select_passage), find<TextView>(R.id.empty_state_start_button).text.toString())
        assertEquals(View.VISIBLE, find<View>(R.id.empty_state_layout).visibility)

        val comparisons = find<RecyclerView>(R.id.comparisons)
        val omnibox = generateSequence(comparisons as View) { it.parent as? View }.firstNotNullOf { it.findViewById<EditText>(R.id.omnibox) }
        omnibox.setText("John 3:16") // the Text Comparison pane's own box, then the keyboard's Enter
        omnibox.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        val adapter = comparisons.adapter as TextComparison3ListAdapter
        fun verses() = (0 until adapter.itemCount).mapNotNull { adapter.getItem(it)?.title }
        settle { "John 3:16" in verses() } // verses before it may be loaded above it
        assertTrue(verses().toString(), "John 3:16" in verses())
        assertEquals(View.GONE, find<View>(R.id.empty_state_layout).visibility)
    }
}
