/*
 * An end-to-end Robolectric test that signs in against StandInServer and waits for the library
 * catalog to recognise the devotional resource. It then drives ReaderSuiteMainActivity: it opens
 * the devotional from the workspace library button and types an answer into the note behind its
 * answer box. Finally it checks that the answer is stored on the server, shown in the box, and
 * listed in All notes. Helpers search the live view tree, tap the nearest clickable ancestor, and
 * settle by idling the main looper until a condition holds.
 */
package com.solvolio.commonlogos

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.device.DeviceContextImpl
import com.solvolio.device.DeviceViewAnimator
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.nio.file.Files
import java.time.Duration

/** The devotional's answer box, run as a signed-in user: opened from the workspace's library, answered in its note. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceContextImpl::class, DeviceViewAnimator::class])
class AnswerBoxJobTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<ReaderSuiteMainActivity>? = null

    @After fun stop() {
        controller?.pause()?.stop()?.destroy() // the panel's work ends with its window
        StandInServer.stop()
        System.clearProperty(DataStore.DATA_FOLDER_PROPERTY)
    }

    /**
     * Idles the main looper in 50 ms steps, sleeping 20 ms between them so background work can
     * post results, until done() is true or 25 seconds pass. It never fails by itself, so a
     * timeout shows up in the assertions that follow.
     */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 25_000
        while (shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)).let { !done() } && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    /**
     * Flattens the view and all its descendants depth first, parent before children.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Walks up from the view to the first view, itself included, that has a click listener, since
     * a label often sits inside the clickable row. first throws if none has one.
     */
    private fun tap(view: View) = generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

    @Test
    fun answerTypedIntoTheDevotionalsBoxIsStoredShownAndListedWithItsBook() {
        // Each run gets a fresh server data folder, and stop clears the property again.
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("answer-box").toString())
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        val catalog = CommonLogosServices.getLibraryCatalog().apply { startUpdatingLibrary() }
        settle { !catalog.isUpdating && catalog.isRecognizedResourceId("LLS:DEVOTIONAL") }
        // Keeping the controller lets stop tear the activity down after the test.
        val activity = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().also { controller = it }.get()
        val shown = { id: Int -> activity.window.decorView.all().firstOrNull { it.id == id && it.isShown } }
        val text = { t: String -> activity.window.decorView.all().firstOrNull { it is TextView && it.isShown && it.text.toString() == t } }

        // The workspace's library button (the drawer's library opens no book), then the devotional: its box shows.
        settle { shown(R.id.libraryWorkspaceButton) != null }
        shown(R.id.libraryWorkspaceButton)!!.performClick()
        settle { text("Sample Monthly Devotions") != null }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() } // the library's tutorial
        tap(text("Sample Monthly Devotions")!!)
        // The answer box is recognised as a shown rich text view that has a hint.
        val box = { activity.window.decorView.all().firstOrNull { it is LogosRichTextView && it.isShown && it.hint != null } as LogosRichTextView? }
        settle { box() != null }

        // A tap on the box opens its note; the answer typed there is saved and the box shows it.
        box()!!.performClick()
        val body = { activity.findViewById<EditText>(R.id.rich_text_note_body_field) }
        settle { body() != null }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() } // the tabs tutorial
        body()!!.text.append("My restless heart")
        // Leaving the note with back is what the test relies on to save the answer and return to
        // the box.
        @Suppress("DEPRECATION") activity.onBackPressed()
        // Reads each stored note's rich text from the server's notes-1001 list.
        val answers = { StandInServer.getStore().list("notes-1001").map { it.path("content").path("richText").asText() } }
        settle { box()?.text?.toString() == "My restless heart" && answers().any { "My restless heart" in it } }
        assertEquals("My restless heart", box()?.text?.toString())
        // Exactly one stored note shows the save made no duplicates.
        assertEquals(1, answers().size)
        assertTrue(answers().single(), "My restless heart" in answers().single())

        // All notes lists the answer under its book's title.
        assertTrue(activity.selectDrawerFeature(AppFeature.NOTES))
        settle { text("All notes") != null }
        tap(text("All notes")!!)
        // Texts of the first row's shown text views, or null while the list isn't there yet.
        val row = { activity.findViewById<RecyclerView>(R.id.notes_list)?.getChildAt(0)?.all()?.filter { it is TextView && it.isShown }?.map { (it as TextView).text.toString() } }
        settle { row()?.containsAll(listOf("Sample Monthly Devotions", "My restless heart")) == true }
        assertTrue(row().toString(), row()!!.containsAll(listOf("Sample Monthly Devotions", "My restless heart")))
    }
}
