/*
 * Drives the app's notes screens and passage-list documents through Robolectric against a
 * StandInServer that the companion starts once, then checks what the screens show and what the
 * server's store holds. Each @Before writes the server's address to the default preferences and
 * signs in, and each UI test then builds the main activity with one drawer feature selected.
 * Screen and network work finish asynchronously, so settle keeps advancing the main looper while
 * it polls a condition, and tapRow waits for a label and then clicks it. The last three tests bind
 * the note adapters directly and pass them interface proxies that answer every call with null.
 */
package com.solvolio.commonlogos

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.account.OurAccountManager
import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteAnchorReferenceDto
import com.lansavio.notesapi.v1.models.NoteKind
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.device.DeviceContextImpl
import com.solvolio.device.DeviceDisplay
import com.solvolio.notes.model.LastEditUnit
import com.solvolio.notes.model.Note
import com.solvolio.notes.model.NoteCategory
import com.solvolio.notes.view.CategoryAdapter
import com.solvolio.notes.view.ListNotesAdapter
import com.solvolio.notes.view.NoteAnchorsAdapter
import com.solvolio.notes.view.NoteListAdapter
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.time.Duration

/** The notes tool and the passage-list documents, run from the drawer as a signed-in user. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class, DeviceDisplay::class])
class NotesAndDocumentsJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reading baseUrl starts the server on first use, so the preference written next points at a
     * running instance. commit writes it synchronously, before the sign-in call.
     */
    @Before fun signIn() {
        // main is null until mainScreenWith runs, so before then the callback lays out nothing.
        DeviceDisplay.attachKeyboard(app) { main?.window?.decorView?.requestLayout() } // the window is laid out around it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", baseUrl).commit()
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
    }
    companion object {
        /**
         * The data folder property is set before StandInServer.start so the server's store uses
         * the new temporary directory. start(0) returns the address that the preferences receive.
         */
        private val baseUrl: String by lazy { // one server for the class: library updates left running may keep its settings
            System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("notes-docs").toString()); StandInServer.start(0) }
    }

    /**
     * Each round runs queued main-thread work while the device clock advances 50 ms, then checks
     * done, then sleeps 20 ms of real time for background threads. The loop stops when done is
     * true or after 45 s. It never fails by itself, so the assertion after each call is what
     * reports a timeout. For example, a condition met on the third round has moved the device
     * clock 150 ms.
     */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 45_000
        // The device's clock moves on too, so animations (the editor's scroll into a worksheet) end.
        while (shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)).let { !done() } && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    /**
     * Set by mainScreenWith and read by the keyboard callback that signIn registers.
     */
    private var main: ReaderSuiteMainActivity? = null

    /**
     * setup takes the activity through to resumed. The drawer selection must succeed, and idling
     * afterwards runs the work it posted.
     */
    private fun mainScreenWith(feature: AppFeature) = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get()
        .also { main = it; assertTrue(it.selectDrawerFeature(feature)); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Searches depth-first and returns the first shown TextView whose whole text matches; hidden
     * views and partial matches are skipped.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && isShown && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /**
     * If the text never appears, row stays null, the parent chain is empty and first throws
     * NoSuchElementException. Otherwise the click goes to the text view itself or to its nearest
     * ancestor that has a click listener.
     */
    private fun tapRow(root: View, text: String) {
        var row: View? = null
        settle { row = root.withText(text); row != null }
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun notesToolOpensItsListsAndANewNoteIsListedOnReturn() {
        val activity = mainScreenWith(AppFeature.NOTES)
        val root = activity.window.decorView
        tapRow(root, "All notes") // the categories' and the list's toolbars are built (menu icons tinted)
        // The toolbar is the only Toolbar among the container's siblings; single fails if there
        // are none or several.
        val toolbar = (activity.findViewById<View>(R.id.notes_fragment_container).parent as ViewGroup)
            .let { parent -> (0 until parent.childCount).map { parent.getChildAt(it) }.filterIsInstance<Toolbar>().single() }
        // This is a lambda because the list view has to be looked up again after each screen
        // change.
        val list = { activity.findViewById<RecyclerView>(R.id.notes_list) }
        // A missing progress view counts as not visible.
        settle { list()?.adapter != null && activity.findViewById<View>(R.id.loading_progress)?.visibility != View.VISIBLE }
        // The count before saving lets the checks below ignore notes already in the store.
        val before = list()!!.adapter!!.itemCount
        toolbar.menu.performIdentifierAction(R.id.new_note, 0)
        settle { activity.findViewById<View>(R.id.rich_text_note_body_field) != null }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() } // the tabs tutorial
        val body = { activity.findViewById<EditText>(R.id.rich_text_note_body_field) }
        // A finger's tap on the body starts editing: the keyboard comes up, and once its height is measured the formatting tabs show.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // A down and an up at (10, 10) make one tap; each event is recycled after dispatch.
            MotionEvent.obtain(0, 0, action, 10f, 10f, 0).also { body()!!.dispatchTouchEvent(it) }.recycle()
        settle { activity.findViewById<View>(R.id.note_edit_tabs).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.note_edit_tabs).visibility)
        body()!!.text.append("Grace abounds in John 1")
        // Leaving the editor saves the note. The wait below needs both the list and the server's
        // notes-1001 collection to grow by one.
        @Suppress("DEPRECATION") activity.onBackPressed()
        settle { list()?.adapter?.itemCount == before + 1 && StandInServer.getStore().list("notes-1001").size == before + 1 }
        assertEquals(before + 1, list()?.adapter?.itemCount)
        assertEquals(before + 1, StandInServer.getStore().list("notes-1001").size)

        tapRow(root, "Grace abounds in John 1") // opened again: the editor shows it, and an edit is kept
        settle { body()?.text?.toString() == "Grace abounds in John 1" }
        body()!!.text.append(" and Romans 5")
        @Suppress("DEPRECATION") activity.onBackPressed()
        // Jackson's path returns a missing node whose text is empty, so a stored note without
        // content.richText gives an empty string rather than an error.
        val notes = { StandInServer.getStore().list("notes-1001").map { it.path("content").path("richText").asText() } }
        settle { notes().any { "Grace abounds in John 1 and Romans 5" in it } }
        // The count is still one more than before, because the second edit changed the existing
        // note instead of adding another.
        assertEquals(before + 1, notes().size)
        assertTrue(notes().any { "Grace abounds in John 1 and Romans 5" in it })
    }

    @Test
    fun passageListIsNamedOnCreationAndDeletedFromTheService() {
        val activity = mainScreenWith(AppFeature.PASSAGE_LIST)
        val listView = activity.findViewById<ListView>(R.id.document_list_view)
        val toolbar = activity.findViewById<Toolbar>(R.id.document_list_toolbar)
        // Walks up from the list's toolbar to the ancestor with the content id and takes its
        // parent. That view holds the other toolbar, which must stay hidden.
        val modal = generateSequence(toolbar as View) { it.parent as? View }.first { it.id == R.id.content }.parent as View
        assertFalse(modal.findViewById<View>(R.id.toolbar).isShown) // one toolbar: the list's own, not the modal's too
        fun create(title: String) {
            toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            // Each element of the sequence is one level of the dialog's view tree, and the
            // sequence ends when a level has no children. single needs exactly one text field, and
            // the field must start empty on every call.
            generateSequence(listOf<View>(dialog.window!!.decorView)) { views -> views.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
                .flatten().filterIsInstance<EditText>().single().apply { assertEquals("", text.toString()) }.setText(title)
            // The positive button is clicked even for the empty title. The count of two awaited
            // below shows that the empty name created nothing.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val lists = { StandInServer.getStore().list("passage-lists").map { it.path("title").asText() } }
        create("") // nothing is made without a name
        create("Gospel of grace")
        create("Prayer verses")
        settle { listView.adapter.count == 2 }
        // The stored titles are sorted here, so only the screen's order is checked, on the rows.
        assertEquals(listOf("Gospel of grace", "Prayer verses"), lists().sorted())
        // Each row is built fresh by getView with no recycled view, so its title comes from the
        // adapter's data.
        val rows = { (0 until listView.adapter.count).map { listView.adapter.getView(it, null, listView)
            .findViewById<TextView>(R.id.document_item_title).text.toString() } }
        assertEquals(listOf("Gospel of grace", "Prayer verses"), rows())

        // A long click on the first row, followed by the framework dialog's confirm button,
        // deletes Gospel of grace.
        listView.onItemLongClickListener.onItemLongClick(listView, null, 0, 0)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { listView.adapter.count == 1 && lists().size == 1 }
        assertEquals(listOf("Prayer verses"), lists())
        assertEquals(listOf("Prayer verses"), rows())
    }

    /**
     * Works only for an interface T, because Proxy rejects classes. Any method that returns a
     * primitive would throw NullPointerException on the null result.
     */
    private inline fun <reified T> ignoring(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private fun note(id: String) = Note(id, null, null, null, NoteKind.NOTE, "1", LastEditUnit.DAYS, NotesScreenType.ALL_NOTES)

    /** A list alone on a screen; rows lays it out again and reads each row's text. */
    private fun shown(adapter: RecyclerView.Adapter<*>) = Robolectric.buildActivity(Activity::class.java).setup().get().let { activity ->
        RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); itemAnimator = null; this.adapter = adapter; activity.setContentView(this) } }

    private fun RecyclerView.rows(id: Int): List<String> {
        // Advancing the clock lets the pending layout pass run before the children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Only attached children are read, and each of them must contain a view with the given id.
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    @Test
    fun addedNotebooksAndNotesAreInsertedWhereTheListShowsThem() {
        fun notebook(title: String) = NoteCategory(title, title, null, R.drawable.ic_menu_notebook, 0, false, NotesScreenType.NOTEBOOKS)
        // Records the observer callbacks in order, e.g. "inserted 1+2" for two rows inserted at
        // position 1.
        val told = mutableListOf<String>()
        // Only insertions and changes are recorded; other notifications leave no trace.
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += "inserted $positionStart+$itemCount" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { told += "changed $positionStart+$itemCount" }
        }
        // A page added below the rows shown is inserted there, not announced as a change of rows the list hasn't got.
        val notebooks = CategoryAdapter(ignoring()).apply { addItems(listOf(notebook("b"))); registerAdapterDataObserver(observer) }
        notebooks.addItems(listOf(notebook("d")))
        // Each observer is registered after the first items, so only the second addItems is
        // recorded: two notes added after one, inserted at 1.
        ListNotesAdapter(ignoring()).apply { addItems(listOf(note("1"))); registerAdapterDataObserver(observer) }.addItems(listOf(note("2"), note("3")))
        NoteListAdapter(ignoring()).apply { addItems(listOf(note("1"))); registerAdapterDataObserver(observer) }.addItems(listOf(note("2"), note("3")))
        assertEquals(listOf("inserted 1+1", "inserted 1+2", "inserted 1+2"), told)
        // New notebooks out of title order each land in their place, the rows below them moved down in turn.
        val list = shown(notebooks)
        assertEquals(listOf("b", "d"), list.rows(R.id.category_title))
        // c and a arrive out of order, and the list ends sorted with a at the top.
        notebooks.addNotebooks(listOf(notebook("c"), notebook("a")))
        assertEquals(listOf("a", "b", "c", "d"), list.rows(R.id.category_title))
    }

    @Test
    fun noteAnchorsShowAndNameTheLatestAnchors() {
        fun anchor(raw: String) = NoteAnchorDto(NoteAnchorReferenceDto(raw), null, null, null, null, null)
        val anchors = NoteAnchorsAdapter(listOf(anchor("bible.43.3.16"), anchor("bible.45.5.8")), ignoring())
        val list = shown(anchors)
        // The adapter turns the raw references into the readable titles checked here.
        assertEquals(listOf("John 3:16", "Romans 5:8"), list.rows(R.id.reference_title))
        anchors.notifyItemChanged(0) // a row bound again keeps its one title
        list.rows(R.id.reference_title)
        // Binding row 0 again doesn't duplicate its title; the joined titles still name two
        // anchors, separated by a comma and a space.
        assertEquals("John 3:16, Romans 5:8", anchors.getAnchorTitles())
        // A new list replaces the rows shown and their titles, from the first row on.
        anchors.addItems(listOf(anchor("bible.45.5.8")))
        assertEquals(listOf("Romans 5:8"), list.rows(R.id.reference_title))
        assertEquals("Romans 5:8", anchors.getAnchorTitles())
    }

    @Test
    fun aReusedNoteRowDropsThePreviousNotesPreview() {
        val notes = ListNotesAdapter(ignoring()).apply { addItems(listOf(note("1"))) } // no highlight, so no preview of its own
        // Inflating the row needs a parent; view type 0 is passed.
        val row = notes.createViewHolder(FrameLayout(app), 0)
        row.markupPreview.visibility = View.VISIBLE // the highlighted text of the note the row showed before
        notes.bindViewHolder(row, 0)
        // Binding a note with no preview must hide the preview that the earlier note left visible,
        // together with the plain text view.
        assertEquals(listOf(View.GONE, View.GONE), listOf(row.markupPreview, row.itemView.findViewById<View>(R.id.plain_text_view)).map { it.visibility })
    }
}
