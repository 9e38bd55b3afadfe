package com.solvolio.commonlogos

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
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
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.time.Duration
import javax.imageio.ImageIO

/** The drawer's presentations, community notes, developer tools (both screens), store and help's support e-mail. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class])
class RemainingDrawerJobsTest {
    /**
     * A getter rather than a stored value, so each read returns the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The commit's result is asserted, so a test fails here if the address isn't written. The
     * first read of baseUrl here is also what starts the server.
     */
    @Before fun pointAtServer() = assertTrue(PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", baseUrl).commit())
    companion object {
        // Runs once for the class: the data folder property is set before the server starts, and
        // the string returned by start(0) is the address used in preferences and in the store
        // assertion.
        private val baseUrl: String by lazy { // one server for the class: library updates left running may keep its settings
            System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("drawer-jobs").toString()); StandInServer.start(0) }
    }

    /** Runs the main looper, its animations included, until [done] holds. */
    private fun settle(done: () -> Boolean) {
        // A wall-clock cap of 20 seconds; when it passes the loop just ends, and the caller's next
        // assertion or !! reports the failure.
        val deadline = System.currentTimeMillis() + 20_000
        // Each pass moves the shadow main looper 500 ms of device time forward, so timed
        // animations finish, then checks done; let throws away idleFor's result. The 20 ms sleep
        // gives background threads real time.
        while (shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)).let { !done() } && System.currentTimeMillis() < deadline)
            Thread.sleep(20)
    }

    /**
     * setup() takes the activity through create, start and resume; the wait for WorkspaceScreen
     * matters because drawer features open over it.
     */
    private fun mainScreen() = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get().also { main -> settle { screen(main, "WorkspaceScreen") != null } }

    /**
     * The tag is matched by prefix. isAdded leaves out fragments still listed but no longer
     * attached, and the result is null when none match.
     */
    private fun screen(main: ReaderSuiteMainActivity, name: String): Fragment? =
        main.supportFragmentManager.fragments.firstOrNull { it.tag?.startsWith(name) == true && it.isAdded }

    /**
     * With id 0 it waits only for the fragment's view; otherwise it also waits until that view
     * contains id. The !! throws if the deadline passed first.
     */
    private fun shown(main: ReaderSuiteMainActivity, name: String, id: Int = 0): Fragment {
        settle { screen(main, name)?.view?.let { id == 0 || it.findViewById<View>(id) != null } == true }
        return screen(main, name)!!
    }

    /**
     * selectDrawerFeature must report true before the wait starts.
     */
    private fun opened(main: ReaderSuiteMainActivity, feature: AppFeature, name: String, id: Int = 0): Fragment {
        assertTrue(main.selectDrawerFeature(feature))
        return shown(main, name, id)
    }

    @Test
    fun screensWithoutTheirOwnAnimationAreReadableAndBackReturnsToTheWorkspace() {
        val main = mainScreen()
        // Each triple holds the feature, the tag prefix and the text the screen must show.
        for ((feature, name, title) in listOf(Triple(AppFeature.PRESENTATIONS, "PresentationsScreen", "Presentations"),
                Triple(AppFeature.COMMUNITY_NOTES, "CommunityNotesScreen", "Community Notes"))) {
            val shown = opened(main, feature, name).view as TextView
            // Comparing pairs reports both values in one failure. A background that isn't a
            // ColorDrawable gives null and so false, as does any alpha other than 255.
            assertEquals(title to true, shown.text.toString() to ((shown.background as? ColorDrawable)?.alpha == 255))
            main.onBackPressed() // the kept-alive workspace's listeners have nothing to undo, so the screen history goes back
            settle { screen(main, name) == null }
            // After back, the screen's fragment must be gone, the activity must not be finishing,
            // and the workspace must be visible.
            assertEquals(Triple(null, false, true), Triple(screen(main, name), main.isFinishing, screen(main, "WorkspaceScreen")!!.isVisible))
        }
    }

    @Test
    fun developerToolsShowTheWorkspaceAndUploadAPickedImage() {
        val main = mainScreen()
        // In this test, the first row of the tools list leads to WorkspaceDebugScreen.
        val tools = opened(main, AppFeature.DEVELOPER, "DevelopmentToolsScreen").requireView().findViewById<ListView>(R.id.development_tools_list)
        shadowOf(tools).performItemClick(0)
        // Waits until the debug screen's view contains workspace_json, so the lookup below finds
        // it.
        val json = shown(main, "WorkspaceDebugScreen", R.id.workspace_json).requireView().findViewById<TextView>(R.id.workspace_json)
        // The shown text must match the workspace manager's current JSON exactly.
        assertEquals(CommonLogosServices.getWorkspaceManager().currentWorkspaceAsJson, json.text.toString())
        main.onBackPressed()
        settle { screen(main, "WorkspaceDebugScreen") == null }

        // The drawer is used again to get a fresh tools list; the second row opens the image
        // upload screen.
        val list = opened(main, AppFeature.DEVELOPER, "DevelopmentToolsScreen").requireView().findViewById<ListView>(R.id.development_tools_list)
        shadowOf(list).performItemClick(1)
        shown(main, "ImageUploadTestScreen") // its screen settles, so navigation goes on
        // Takes the picker intent that was started for a result; receiveResult below needs this
        // same intent to send the result back.
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", picker.intent.action to picker.intent.type)
        val image = Uri.parse("content://photos/1")
        // AWT encodes a blank 3-by-2 RGB image as PNG in memory, so the server should record width
        // 3 and height 2.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // After this, the app's content resolver reads these PNG bytes when it opens the picked
        // URI.
        shadowOf(app.contentResolver).registerInputStream(image, png.inputStream())
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))
        // The upload runs in the background, so this waits until the server's mobile-media store
        // has an entry.
        settle { StandInServer.getStore().list("mobile-media").isNotEmpty() }
        // Comparing whole lists means exactly one entry must be stored, and it must be 3 by 2.
        assertEquals(listOf(3 to 2), StandInServer.getStore().list("mobile-media").map { it["width"].asInt() to it["height"].asInt() })
        main.onBackPressed()
        settle { screen(main, "ImageUploadTestScreen") == null }
        assertEquals(null to true, screen(main, "ImageUploadTestScreen") to screen(main, "WorkspaceScreen")!!.isVisible)
    }

    @Test
    fun storeOpensItsPageOnTheServerAndHelpMailsSupport() {
        val main = mainScreen()
        assertTrue(main.selectDrawerFeature(AppFeature.STORE))
        // Robolectric doesn't launch started activities, so StoreActivity is built here from the
        // intent the main activity started.
        val store = Robolectric.buildActivity(StoreActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Expects the WebView to be the first child of the content view; lastLoadedUrl is the
        // shadow's record of the last URL it loaded.
        assertEquals("$baseUrl/store?source=tab" to "Store",
            shadowOf(store.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl to store.title.toString())

        // Waits until HelpScreen's view has the report button before tapping it.
        opened(main, AppFeature.HELP, "HelpScreen", R.id.report_problem_button).requireView().findViewById<View>(R.id.report_problem_button).performClick()
        // The dialog appears only after the main looper runs the click's work.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.support_email_description)!!.setText("The verse picker stays empty.")
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the queued work from the send button, so the mail intent is started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // The started intent carries the mail intent in its EXTRA_INTENT extra.
        val mail = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // A SENDTO intent to a bare mailto: URI, with the recipient list holding only the support
        // address string.
        assertEquals(Triple(Intent.ACTION_SENDTO, "mailto:", listOf(app.getString(R.string.support_email_address))),
            Triple(mail.action, mail.dataString, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList()))
        // The body is passed as the assertion message so a failure prints it; it must hold the
        // typed description and the name readingplan.db.
        assertTrue(body, body.contains("The verse picker stays empty.") && body.contains("readingplan.db"))
    }

    @Test
    fun enoughSignificantEventsBringTheRatingPromptUntilTheUserDeclines() {
        val rating = CommonLogosServices.getAppRatingManager()
        // Returns the last androidx AlertDialog still showing, or null when none is.
        val prompt = { ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().lastOrNull { it.isShowing } }
        // Starting from this test's state, four events fall short of what brings the prompt, as
        // the check after the first main screen shows.
        repeat(4) { rating.addSignificantEvent("NewNoteCreated") }
        mainScreen().finish()
        assertEquals(null, prompt())
        rating.addSignificantEvent("ReadingMarkRead")
        mainScreen()
        val shown = prompt()!!
        // The expected message is the rate_app_message string filled in with the app's title.
        assertEquals(app.getString(R.string.rate_app_message, app.getString(R.string.app_title)), shown.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Declining uses the negative button; idle runs its click handling before the next main
        // screen is built.
        shown.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        mainScreen()
        // A third main screen, after the decline, must not show the prompt.
        assertEquals(null, prompt())
    }
}
