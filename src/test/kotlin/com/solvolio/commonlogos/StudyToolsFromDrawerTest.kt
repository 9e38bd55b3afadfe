package com.solvolio.commonlogos

import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.guides.textcomparison3.view.TextComparison3ListAdapter
import com.solvolio.commonlogos.search.ReferenceRange
import com.solvolio.commonlogos.search.SavedSearchTerm
import com.solvolio.commonlogos.search.SearchResultAdapter
import com.solvolio.device.DeviceContextImpl
import com.solvolio.digitallibrary.DownloadReason
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceManager
import com.solvolio.digitallibrary.search.ISearchResultsProvider
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.referencescanner.model.ReferenceScannerClient
import com.solvolio.referencescanner.presenter.ReferenceScannerPresenter
import com.solvolio.referencescanner.view.ReferenceScannerView
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import com.solvolio.utility.ParametersDictionary
import com.solvolio.workspace.model.WorkspaceManager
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** The drawer's Search (online, and offline over a downloaded Bible), Text Comparison and Reference Scanner (past its camera), driven as the user drives them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class])
class StudyToolsFromDrawerTest {
    /**
     * A getter, so each read returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Both the preference commit and the sign-in must succeed before any test runs.
     */
    @Before fun signedIn() {
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", baseUrl).commit())
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
    }
    companion object {
        /**
         * The data folder property is set before the server starts; both happen once, on the first
         * read.
         */
        private val baseUrl: String by lazy { // one server for the class: the library API base URL is read once
            System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("study-tools").toString()); StandInServer.start(0) }
    }

    /**
     * idle() runs the work that is due without moving device time forward; the 20 ms sleeps give
     * background threads real time, for up to 20 seconds.
     */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (shadowOf(Looper.getMainLooper()).idle().let { !done() } && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    /**
     * JUnit creates a new test-class instance for each test, so every test gets its own activity,
     * built on first use.
     */
    private val main by lazy { Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get() }

    /**
     * settle { true } makes a single idle pass, since the condition holds at once.
     */
    private fun open(feature: AppFeature) = main.also { assertTrue(it.selectDrawerFeature(feature)); settle { true } }

    /**
     * Looks through the whole window, so views in any pane are found.
     */
    private fun <T : View> find(id: Int): T = main.window.decorView.findViewById<T>(id)

    @Test
    fun searchFindsTypedWordsAndKeepsItAsASavedSearch() {
        open(AppFeature.SEARCH)
        val results = find<ExpandableListView>(R.id.search_results)
        // With an empty query the results list stays hidden, as the next line checks.
        find<View>(R.id.search_button).performClick() // an empty query searches nothing
        assertEquals(View.GONE, results.visibility)

        find<EditText>(R.id.search_query).setText("beginning")
        find<View>(R.id.search_button).performClick()
        val adapter = results.expandableListAdapter as SearchResultAdapter
        // Titles from every group, in order, leaving out null children.
        fun titles() = (0 until adapter.groupCount).flatMap { g -> (0 until adapter.getChildrenCount(g)).mapNotNull { adapter.getChild(g, it)?.title } }
        settle { titles().containsAll(listOf("Genesis 1:1", "John 1:1", "John 1:2", "Beginning")) }
        // The title list is the failure message, so a miss shows what was found.
        assertTrue(titles().toString(), titles().containsAll(listOf("Genesis 1:1", "John 1:1", "John 1:2", "Beginning")))

        open(AppFeature.SEARCH) // a new Search worksheet lists the search just made
        val saved = find<ExpandableListView>(R.id.saved_searches)
        assertEquals(View.VISIBLE, saved.visibility)
        // The first child of the first group must be the search just made.
        assertEquals("beginning", (saved.expandableListAdapter.getChild(0, 0) as SavedSearchTerm).searchText)

        // A reference: the Bible's section ends though the remote Bible can't show the verse.
        fun results() = find<ExpandableListView>(R.id.search_results).expandableListAdapter as SearchResultAdapter
        // A reference rather than words is searched next.
        find<EditText>(R.id.search_query).setText("Genesis 1:3")
        find<View>(R.id.search_button).performClick()
        // Only the first group's state is checked, since that group is the Bible's section.
        settle { results().getGroup(0).state == ISearchResultsProvider.SearchProviderState.FINISHED }
        assertEquals(ISearchResultsProvider.SearchProviderState.FINISHED, results().getGroup(0).state)
        // The word lookup's search for a word's lemma finds the verses with the word.
        find<EditText>(R.id.search_query).setText("<Lemma = darkness>")
        find<View>(R.id.search_button).performClick()
        // Reads the adapter again, since each search may give the list a new one.
        fun found() = results().let { r -> (0 until r.groupCount).flatMap { g -> (0 until r.getChildrenCount(g)).mapNotNull { r.getChild(g, it)?.title } } }
        // The lemma search must find Genesis 1:2, 1:4 and 1:5.
        settle { found().containsAll(listOf("Genesis 1:2", "Genesis 1:4", "Genesis 1:5")) }
        assertTrue(found().toString(), found().containsAll(listOf("Genesis 1:2", "Genesis 1:4", "Genesis 1:5")))
    }

    @Test
    fun searchInAResourceCollectionKeepsToItsResources() {
        open(AppFeature.SEARCH)
        find<EditText>(R.id.search_query).setText("beginning")
        find<View>(R.id.search_which_resources_button).performClick() // the resources picker lists the user's collections
        // The views of the latest dialog, level by level, while it is showing; otherwise an empty
        // list.
        val dialogViews = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { root ->
            generateSequence(listOf(root)) { l -> l.flatMap { (it as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.takeIf { it.isNotEmpty() } }
                .flatten().toList() } ?: emptyList() }
        // Waits until the picker's "Resource" label is there before scrolling it.
        settle { dialogViews().any { it is TextView && it.text.toString() == "Resource" } }
        // Selecting the last position moves the list to its end, where the collections are.
        dialogViews().filterIsInstance<ExpandableListView>().first().let { it.setSelection(it.count - 1) } // the collections come last
        settle { dialogViews().any { it is TextView && it.text.toString() == "Bible Study" } }
        // tapText clicks the nearest clickable view holding the label.
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, "Bible Study")
        find<View>(R.id.search_button).performClick()
        val adapter = find<ExpandableListView>(R.id.search_results).expandableListAdapter as SearchResultAdapter
        fun titles() = (0 until adapter.groupCount).flatMap { g -> (0 until adapter.getChildrenCount(g)).mapNotNull { adapter.getChild(g, it)?.title } }
        // Also waits for the last group to finish, so late results would already be in when
        // "January" is checked for.
        settle { titles().containsAll(listOf("Genesis 1:1", "Beginning")) && adapter.getGroup(adapter.groupCount - 1).state == ISearchResultsProvider.SearchProviderState.FINISHED }
        // The Bible, the commentary and the dictionary are in the collection; the devotional's "January" reading is not.
        assertTrue(titles().toString(), titles().containsAll(listOf("Genesis 1:1", "Beginning")) && "January" !in titles())
    }

    @Test
    fun offlineSearchReadsTheDownloadedBibleWithinThePickedRange() {
        val catalog = CommonLogosServices.getLibraryCatalog()
        // The library update fills the catalog, and LEB's version is read from it.
        catalog.startUpdatingLibrary()
        settle { !catalog.isUpdating }
        // The installed file must carry the version the catalog knows.
        val version = catalog.getResourceInfo("LLS:LEB", ResourceFieldSet(ResourceField.VERSION))!!.version
        // A fresh temporary folder holds the copied file; the stub path is relative to the working
        // directory.
        val download = File(Files.createTempDirectory("download").toFile(), "LLS_LEB.lbsevp")
        File("stubs/data/resources/leb.json").copyTo(download)
        assertTrue(ResourceManager.getInstance().installLocalResource("LLS:LEB", version, download, download.parentFile))
        // The resource is marked as downloaded at the user's request.
        assertTrue(catalog.trySetDownloadedResource("LLS:LEB", DownloadReason.USER, true))
        // A null network info leaves the device with no active network.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        open(AppFeature.SEARCH)
        find<View>(R.id.search_type_button).performClick() // the type picker: Bible
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The Bible type is tapped by its localized label.
        tapText(ShadowDialog.getLatestDialog().window!!.decorView, SearchType.BIBLE.localized)
        // The range spinner is waited for because it becomes visible once the Bible type is set.
        settle { find<Spinner>(R.id.search_reference_range).visibility == View.VISIBLE }
        val range = find<Spinner>(R.id.search_reference_range) // the range picker: the Gospels (John, not Genesis)
        // single throws unless exactly one range is titled "Gospels".
        range.setSelection((0 until range.count).single { (range.getItemAtPosition(it) as ReferenceRange).displayableTitle == "Gospels" })
        // One idle pass lets the selection's handling run before searching.
        settle { true }

        find<EditText>(R.id.search_query).setText("beginning")
        find<View>(R.id.search_button).performClick()
        val adapter = find<ExpandableListView>(R.id.search_results).expandableListAdapter as SearchResultAdapter
        fun previews() = (0 until adapter.groupCount).flatMap { g -> (0 until adapter.getChildrenCount(g)).mapNotNull { adapter.getChild(g, it)?.preview } }
        // Waits for two previews and for the last group to finish, so no late result is missed.
        settle { previews().size == 2 && adapter.getGroup(adapter.groupCount - 1).state == ISearchResultsProvider.SearchProviderState.FINISHED }
        assertEquals(2, previews().size) // John 1:1 and 1:2 from the downloaded Bible; Genesis 1:1 lies outside the range
        // The first preview must come from John 1:1, the second from John 1:2.
        assertTrue(previews().toString(), previews()[0].contains("was the Word") && previews()[1].contains("The same was in the"))
    }

    @Test
    fun scannedReferenceOpensAtItsVerse() {
        open(AppFeature.REFERENCE_SCANNER) // the camera screen; with no camera, the service's answer to a photo is handed
        // Climbs from the preview's parent to the enclosing ReferenceScannerView.
        val camera = generateSequence(find<View>(R.id.imagePreviewParent)) { it.parent as? View }.first { it is ReferenceScannerView }
        var scan = "" // on as the camera code hands it on (compressAndSend: referencesFound on the main thread)
        // The client call runs on its own thread and join waits for it, keeping the main thread
        // free of it. The text's bytes serve as the image, and the answer goes to the view's
        // private presenter field through reflection.
        Thread { scan = ReferenceScannerClient().getVersesFromImage("Read John 3:16 and Genesis 1:3".toByteArray()) }.apply { start(); join() }
        (ReferenceScannerView::class.java.getDeclaredField("presenter").apply { isAccessible = true }.get(camera) as ReferenceScannerPresenter).referencesFound(scan)

        fun list() = main.window.decorView.findViewById<ExpandableListView>(R.id.searchResultsList)
        // Also waits for two child views, since the tap below needs a laid-out row.
        settle { list()?.expandableListAdapter?.groupCount == 2 && list().childCount == 2 } // the result worksheet lists both passages
        assertEquals(2, list().expandableListAdapter.groupCount)
        // The first row, John 3:16, is tapped with its own view and id.
        list().performItemClick(list().getChildAt(0), 0, list().getItemIdAtPosition(0)) // tap John 3:16
        // Each section's settings are wrapped for lookup by key.
        fun sections() = WorkspaceManager.getCurrentWorkspace().worksheets.flatMap { it.sections }.map { ParametersDictionary(it.settings) }
        // True once a section of kind "Resource" shows LLS:LEB at the reference bible.43.3.16.
        fun opened() = sections().any { it[""] == "Resource" && it["Id"] == "LLS:LEB" && it["Reference"] == "bible.43.3.16" }
        // Device time also moves 50 ms each pass, so the opening animation ends.
        settle { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); opened() } // a Bible worksheet at the verse
        assertTrue(sections().toString(), opened())
    }

    /**
     * Finds the first TextView with the text, level by level, climbs to its nearest clickable view
     * or itself, clicks it, then makes one idle pass; it throws if neither is found.
     */
    private fun tapText(root: View, text: String) {
        val views = generateSequence(listOf(root)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.takeIf { it.isNotEmpty() } }.flatten()
        val label = views.first { it is TextView && it.text.toString() == text }
        generateSequence(label) { it.parent as? View }.first { it.isClickable }.performClick()
        settle { true }
    }

    @Test
    fun textComparisonStartsEmptyThenComparesTheTypedPassage() {
        val catalog = CommonLogosServices.getLibraryCatalog() // the user's Bibles, as signing in fetches them
        catalog.startUpdatingLibrary()
        // Waits until the catalog knows LEB, which the comparison needs.
        settle { catalog.isRecognizedResourceId("LLS:LEB") }
        open(AppFeature.TEXT_COMPARISON)
        // No passage yet: the guide's empty state asks for one (it was a blank page).
        assertEquals(app.getString(R.string.guides_empty_state_select_passage), find<TextView>(R.id.empty_state_start_button).text.toString())
        // The empty state must be visible before any passage is typed.
        assertEquals(View.VISIBLE, find<View>(R.id.empty_state_layout).visibility)

        val comparisons = find<RecyclerView>(R.id.comparisons)
        // Climbs from the comparisons list to the first ancestor holding an omnibox, so the box is
        // this pane's own.
        val omnibox = generateSequence(comparisons as View) { it.parent as? View }.firstNotNullOf { it.findViewById<EditText>(R.id.omnibox) }
        omnibox.setText("John 3:16") // the Text Comparison pane's own box, then the keyboard's Enter
        // Only the key-down event is sent.
        omnibox.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        val adapter = comparisons.adapter as TextComparison3ListAdapter
        // Verse titles from the adapter, leaving out null items.
        fun verses() = (0 until adapter.itemCount).mapNotNull { adapter.getItem(it)?.title }
        settle { "John 3:16" in verses() } // verses before it may be loaded above it
        assertTrue(verses().toString(), "John 3:16" in verses())
        // Once verses load, the empty state is hidden.
        assertEquals(View.GONE, find<View>(R.id.empty_state_layout).visibility)
    }
}
