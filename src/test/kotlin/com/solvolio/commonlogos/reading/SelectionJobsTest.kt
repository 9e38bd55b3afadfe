package com.solvolio.commonlogos.reading

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.device.DeviceContextImpl
import com.solvolio.device.DeviceViewAnimator
import com.solvolio.notes.model.NoteDao
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.nio.file.Files
import java.time.Duration

/** The selection jobs: a long press on the Bible's text selects a word and shows its actions, and each action does its work. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceContextImpl::class, DeviceViewAnimator::class])
class SelectionJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: org.robolectric.android.controller.ActivityController<ReaderSuiteMainActivity>
    private val activity: Activity get() = controller.get()

    @Before
    fun signInAndOpenTheBible() {
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("selection").toString())
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame")
        val catalog = CommonLogosServices.getLibraryCatalog()
        catalog.startUpdatingLibrary()
        waitFor { !catalog.isUpdating }
        // The Bible is downloaded first: a remote copy has no milestone index, so it can't open at a reference.
        val state = com.solvolio.digitallibrary.ResourceFieldSet(com.solvolio.digitallibrary.ResourceField.DOWNLOAD_STATE)
        com.solvolio.commonlogos.ResourceDownloadManager.getInstance().startDownloadingResource("LLS:LEB", com.solvolio.digitallibrary.DownloadReason.USER)
        waitFor { catalog.getResourceInfo("LLS:LEB", state)!!.downloadState.isLocal }
        controller = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup()
        waitFor { shown().contains("John 1:1-5") && renderer().background != null }
        waitFor(1500) { false } // the panel's work after its first drawing ends (a press while it works is dropped)
    }

    @After
    fun stop() {
        // Its windows (and their panels) go away, so the next test sees only its own.
        controller.pause().stop().destroy()
        StandInServer.stop()
        System.clearProperty(DataStore.DATA_FOLDER_PROPERTY)
    }

    private fun waitFor(ms: Long = 20_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < deadline) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
    }

    private fun <T : View> views(root: View, type: Class<T>): List<T> =
        (if (type.isInstance(root)) listOf(type.cast(root)) else emptyList()) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList())

    /** Every window on screen: the activity's and the pop-ups and dialogs over it. */
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).filter { it.isAttachedToWindow }
    }

    private fun texts(): List<TextView> = windows().flatMap { views(it, TextView::class.java) }.filter { it.isShown }
    private fun shown(): List<String> = texts().map { it.text.toString() }

    private fun renderer() = views(activity.window.decorView, View::class.java).first { it.id == R.id.read_display_resource && it.isShown }

    /** A finger held on the middle of the Bible's text past the long-press time, then lifted. */
    private fun holdOnTheText() {
        val renderer = renderer()
        val at = IntArray(2).also { renderer.getLocationInWindow(it) }
        val x = at[0] + renderer.width / 2f
        val y = at[1] + renderer.height / 2f
        val down = android.os.SystemClock.uptimeMillis()
        MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0).also { renderer.rootView.dispatchTouchEvent(it) }.recycle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100L))
        MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0).also { renderer.rootView.dispatchTouchEvent(it) }.recycle()
        waitFor { shown().contains("Copy") }
    }

    /** A green pixel on screen around the middle of the text, where [holdOnTheText] presses. */
    private fun greenUnderThePress(): Boolean {
        val bitmap = renderer().let { r -> android.graphics.Bitmap.createBitmap(r.width, r.height, android.graphics.Bitmap.Config.ARGB_8888).also { r.draw(android.graphics.Canvas(it)) } }
        return (-6..6).any { dx -> (-3..3).any { dy -> bitmap.getPixel(bitmap.width / 2 + dx, bitmap.height / 2 + dy)
            .let { android.graphics.Color.green(it) > android.graphics.Color.red(it) + 30 && android.graphics.Color.green(it) > android.graphics.Color.blue(it) + 30 } } }
    }

    /** Taps the selection action [name] in the pop-up over the selection. */
    private fun choose(name: String) {
        var item: View = texts().first { it.text.toString() == name }
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()
    }

    /** The Back key, heard by the window on top (a pop-up or dialog before the activity). */
    private fun back() {
        val top = windows().last()
        for (action in intArrayOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP))
            top.dispatchKeyEvent(android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK))
        waitFor(500) { false }
    }

    private fun startedIntent(): Intent? = shadowOf(app).nextStartedActivity

    private fun clippingNotes(): List<String> {
        val documents = CommonLogosServices.getDocumentManager()
        val active = documents.getActiveDocumentInfo(documents.getDocumentKind("Clippings")) ?: return emptyList()
        return com.solvolio.commonlogos.clippings.ClippingsDocumentModel(active).clippings.map { it.serializeRichTextNotes() }
    }

    /** One user flow: each action of the selection, in turn, on a word selected by a long press. */
    @Test
    fun eachSelectionActionDoesItsJob() {
        // A long press selects the word under it and shows every action; Copy puts it on the clipboard.
        holdOnTheText()
        val actions = listOf("Copy", "Look up", "Search", "Share", "Highlight", "Note", "Clipping", "Visual copy", "Report typo")
        assertTrue(shown().toString(), shown().containsAll(actions))
        choose("Copy")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        waitFor { clipboard.primaryClip != null }
        val word = clipboard.primaryClip!!.getItemAt(0).text.toString().substringAfterLast(": ").trim() // after its reference
        assertTrue(word, word.isNotEmpty() && word.none { it.isWhitespace() })
        assertTrue(shown().none { it == "Copy" })

        // Share hands the selected text to another app.
        holdOnTheText()
        choose("Share")
        var intent: Intent? = null
        waitFor { startedIntent()?.also { intent = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, intent!!.action)
        val share = intent!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(word))
        back()
        waitFor { !shown().contains("Copy") }

        // Highlight opens the highlight styles.
        holdOnTheText()
        choose("Highlight")
        waitFor { shown().containsAll(listOf("Highlight style", "Yellow", "Green")) }
        assertTrue(shown().containsAll(listOf("Highlight style", "Yellow", "Green")))
        // Green is picked, and Save (the toolbar's overflow) stores the highlight and closes the screen.
        val green = texts().first { it.text.toString() == "Green" }
        val styles = generateSequence(green.parent) { it.parent }.filterIsInstance<android.widget.ExpandableListView>().first()
        styles.getPositionForView(green).let { styles.performItemClick(green, it, styles.getItemIdAtPosition(it)) }
        views(activity.window.decorView, androidx.appcompat.widget.Toolbar::class.java).first { it.title == "Highlight style" }
            .menu.performIdentifierAction(R.id.note_style_done, 0)
        waitFor { !shown().contains("Highlight style") }
        assertTrue(shown().none { it == "Highlight style" })
        // It is drawn behind the pressed word at once, without the Bible being opened again.
        waitFor { greenUnderThePress() }
        assertTrue(greenUnderThePress())

        // Clipping, Visual copy and Report typo open their forms.
        holdOnTheText()
        choose("Clipping")
        waitFor { texts().any { it.id == R.id.clipping_editor && word in it.text } } // the clipping holds the selected text
        assertTrue(texts().any { it.id == R.id.clipping_editor && word in it.text })
        // A note written there outlives leaving and resuming the app, and Done stores it with the clipping.
        texts().first { it.id == R.id.note_editor }.text = "Kept across a pause"
        controller.pause().resume()
        waitFor(1000) { false }
        assertTrue(texts().any { it.id == R.id.note_editor && it.text.toString() == "Kept across a pause" })
        choose("Done")
        waitFor { clippingNotes().any { "Kept across a pause" in it } }
        assertTrue(clippingNotes().toString(), clippingNotes().any { "Kept across a pause" in it })
        holdOnTheText()
        choose("Visual copy")
        waitFor { shown().containsAll(listOf("Visual Copy", "Change text")) }
        assertTrue(shown().contains("Change text"))
        back()
        waitFor { !shown().contains("Visual Copy") }
        holdOnTheText()
        choose("Report typo")
        waitFor { shown().containsAll(listOf("Report typo", "Cancel", "Send")) }
        assertTrue(shown().containsAll(listOf("Report typo", "Cancel", "Send")))
        back()
        waitFor { !shown().contains("Send") }

        // Look up shows the word's cards; Search opens a search for it (last: it leaves the reading panel).
        holdOnTheText()
        choose("Look up")
        waitFor { shown().containsAll(listOf(word, "Word study")) }
        assertTrue(shown().toString(), shown().containsAll(listOf(word, "Word study")))
        assertTrue(shown().toString(), shown().none { it.startsWith("lemma.") }) // its lemma is shown as a word, not as its id
        back()
        waitFor { shown().contains("Search") }
        choose("Search")
        waitFor { texts().any { it.id == R.id.search_query && it.isShown } }
        assertEquals(word, texts().first { it.id == R.id.search_query }.text.toString())
        // The highlight saved above is stored, anchored to the selected text.
        val highlight = NoteDao().getLastCreatedHighlight()!!
        assertEquals("Highlighters/Green", highlight.style.markupStyle)
        assertEquals("LLS:LEB", highlight.anchors[0].textRange.resourceId)
    }
}
