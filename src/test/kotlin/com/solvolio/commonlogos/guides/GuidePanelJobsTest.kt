package com.solvolio.commonlogos.guides

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.R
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
import java.nio.file.Files

/** The passage, exegetical, word study and topic guides opened from the drawer, a key typed in the pane's box. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class])
class GuidePanelJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun signedIn() {
        // Reading baseUrl the first time starts the server; later tests reuse the same URL.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", baseUrl).commit())
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
    }
    companion object {
        private val baseUrl: String by lazy {
            // The temporary data folder is set before start, so the server keeps its data there.
            System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("guides").toString()); StandInServer.start(0) }
    }

    /**
     * Waits up to 20 seconds without failing; callers assert on the result themselves.
     */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // The main looper is idled before each check of done, and the loop sleeps 20 ms between
        // rounds.
        while (shadowOf(Looper.getMainLooper()).idle().let { !done() } && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    /**
     * The lazy build means the activity is created only after the URL and sign-in from the setup
     * step are in place.
     */
    private val main by lazy { Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get() }

    private fun <T : View> find(id: Int): T = main.window.decorView.findViewById<T>(id)

    private fun open(feature: AppFeature) {
        // settle with a condition that is always true idles the main looper once, so the chosen
        // guide's views are attached.
        assertTrue(main.selectDrawerFeature(feature))
        settle { true }
    }

    /**
     * Returns null until the guide has loaded a page.
     */
    private fun page(): String? = shadowOf(find<WebView>(R.id.guide_web_view)).lastLoadDataWithBaseURL?.data

    /** Types the key into the pane's box, presses Enter and waits for the page that says [expected]. */
    private fun typeKey(key: String, expected: String): String {
        // The search walks up from the web view and takes the omnibox in the nearest ancestor that
        // has one, so it finds the box of this guide's pane.
        val omnibox = generateSequence(find<View>(R.id.guide_web_view)) { it.parent as? View }.firstNotNullOf { it.findViewById<EditText>(R.id.omnibox) }
        omnibox.setText(key)
        // A down event and then an up event of Enter make one full key press.
        omnibox.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        omnibox.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        settle { page().orEmpty().contains(expected) }
        return page().orEmpty()
    }

    @Test
    fun passageAndExegeticalGuidesShowTheSectionsOfATypedPassageWithBack() {
        open(AppFeature.PASSAGE_GUIDE)
        // No passage yet: the guide's empty state asks for one (the panel was blank).
        assertEquals(View.VISIBLE, find<View>(R.id.empty_state_layout).visibility)
        assertEquals(app.getString(R.string.guides_empty_state_select_passage), find<android.widget.TextView>(R.id.empty_state_start_button).text.toString())

        val passage = typeKey("John 3:16", "Commentaries")
        for (part in listOf("Sample Bible Commentary", "God So Loved the World", "Sample Study Bible Notes", "In Your Library")) assertTrue(passage, part in passage)
        assertEquals(View.GONE, find<View>(R.id.empty_state_layout).visibility)

        // Text that is not a passage asks the API for nothing and says so; Back returns to John 3:16.
        assertTrue(typeKey("Hezekiah", "Nothing found").contains("Hezekiah"))
        @Suppress("DEPRECATION") main.onBackPressed()
        // The wait ends only when both texts are present, which shows the earlier passage page has
        // come back.
        settle { page().orEmpty().let { "Commentaries" in it && "God So Loved the World" in it } }
        assertTrue(page(), page().orEmpty().contains("God So Loved the World"))

        open(AppFeature.EXEGETICAL_GUIDE)
        val exegetical = typeKey("John 1:1", "Key Words")
        for (part in listOf("Notes", "The Word", "Lamb of God")) assertTrue(exegetical, part in exegetical)
    }

    @Test
    fun wordStudyAndTopicGuidesShowTheirSectionsAndRefuseAnUnknownKey() {
        open(AppFeature.WORD_STUDY_GUIDE)
        val word = typeKey("beginning", "Bible Uses")
        for (part in listOf("Dictionaries", "The first point of time", "Genesis 1:1", "John 1:1")) assertTrue(word, part in word)
        // An unknown word gets a page that says "Nothing found" and repeats the word typed.
        assertTrue(typeKey("xyzzy", "Nothing found").contains("xyzzy"))

        open(AppFeature.TOPIC_GUIDE)
        val topic = typeKey("Love", "Key Article")
        for (part in listOf("God so loved the world", "Passages", "John 3:16")) assertTrue(topic, part in topic)
    }
}
