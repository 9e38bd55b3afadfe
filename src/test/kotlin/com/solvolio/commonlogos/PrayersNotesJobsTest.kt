/*
 * Adds a weekly prayer to the Family prayer list from the prayers screen of the main activity. The
 * app points at a StandInServer that the companion starts once, and the user is signed in before
 * each test. The test checks the new prayer first in the server's stored prayer list and then as
 * the only row of today's prayers. settle and tap wait for asynchronous work by advancing the main
 * looper in steps while they poll the screen.
 */
package com.solvolio.commonlogos

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.device.DeviceContextImpl
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.nio.file.Files
import java.time.Duration

/** Prayers, notes and highlights in resource text, clippings, passage lists, sermons and favourites, run as a signed-in user. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class])
class PrayersNotesJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Reading baseUrl first starts the server, so the stored address is live before the sign-in.
     */
    @Before fun signIn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", baseUrl).commit()
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
    }
    companion object {
        /**
         * The data folder property is set before the server starts, so its store uses a new
         * temporary directory.
         */
        private val baseUrl: String by lazy {
            System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("prayers-notes").toString()); StandInServer.start(0) }
    }

    /**
     * Runs queued main-thread work in 50 ms steps of device time and polls done. After 20 s it
     * gives up without failing, so the caller's assertion reports a timeout.
     */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // The device's clock moves on too, so animations (the editor's scroll into a worksheet) end.
        while (shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)).let { !done() } && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    /**
     * Selecting the feature must succeed, and idling runs the work that selection posted.
     */
    private fun mainScreenWith(feature: AppFeature) = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get()
        .also { assertTrue(it.selectDrawerFeature(feature)); shadowOf(Looper.getMainLooper()).idle() }

    private fun View.withText(text: String): View? = when {
        this is TextView && isShown && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /**
     * root is a lambda, so the current decor view is searched on each poll. A text that never
     * appears leaves view null, and first then throws NoSuchElementException.
     */
    private fun tap(root: () -> View, text: String) {
        var view: View? = null
        settle { view = root().withText(text); view != null }
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogRoot() = (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView

    @Test
    fun prayerAddedWithItsScheduleIsAmongTodaysPrayers() {
        val activity = mainScreenWith(AppFeature.PRAYERS)
        val root = { activity.window.decorView }
        ShadowDialog.getShownDialogs().forEach { it.dismiss() } // the tutorial
        tap(root, "Family")
        // One of the Family list's prayers being shown means the list has loaded.
        settle { root().withText("Mum's recovery") != null }
        // requiresActionButton is true only for an item that is always shown on the bar, never in
        // the overflow menu.
        assertTrue((activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.prayers_new) as MenuItemImpl).requiresActionButton()) // on the bar
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.prayers_new, 0)
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val newPrayer = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(newPrayer.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled) // no title, no prayer
        newPrayer.findViewById<EditText>(R.id.prayer_title)!!.setText("Safe travels for the team")
        // The click goes to the frequency label's parent, the row that opens the schedule dialog.
        newPrayer.findViewById<View>(R.id.frequency)!!.let { (it.parent as View).performClick() }
        // Waits for a dialog other than the new-prayer one, which is the schedule dialog.
        settle { ShadowDialog.getLatestDialog() !== newPrayer }
        val schedule = ShadowDialog.getLatestDialog() as AlertDialog
        // The repeat option opens another list dialog, the latest one on the next line.
        schedule.findViewById<View>(R.id.repeat)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 1, 1) } // Weekly (on today)
        schedule.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the schedule writes its summary back into the new-prayer dialog, which is
        // still open.
        assertEquals("Weekly", newPrayer.findViewById<TextView>(R.id.frequency)!!.text.toString())
        newPrayer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Searches the family list's stored prayers array by title; find returns null until the
        // prayer has been saved.
        val stored = { StandInServer.getStore().get("prayer-lists", "prayer-list-family").path("prayers").find { it.path("title").asText() == "Safe travels for the team" } }
        settle { stored() != null }
        // A weekly schedule is stored with the limiter kind WEEK.
        assertEquals("WEEK", stored()!!.path("frequency").path("limiter").path("kind").asText())
        @Suppress("DEPRECATION") activity.onBackPressed()
        val todays = { activity.findViewById<RecyclerView>(R.id.todays_prayer_list) }
        // Exactly one row is expected; clicking it opens the list whose title is checked below.
        settle { todays()?.childCount == 1 }
        todays().getChildAt(0).performClick() // today's prayers: the new weekly prayer is due today
        settle { root().withText("Safe travels for the team") != null }
        assertEquals("Today's prayers", activity.findViewById<EditText>(R.id.prayer_list_title).text.toString())
        assertNotNull(root().withText("Safe travels for the team"))
    }
}
