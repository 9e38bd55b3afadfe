package com.solvolio.commonlogos

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.library.groupreadings.view.GroupReadingsDialog
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment
import com.solvolio.commonlogos.readingplan.view.newplan.ScheduleFragment
import com.solvolio.commonlogos.readingplan.view.newplan.TemplatePlansFragment
import com.solvolio.commonlogos.readingplan.view.plan.ReadingPlanFragment
import com.solvolio.commonlogos.readingplan.view.plan.ReadingPlanResourceFragment
import com.solvolio.commonlogos.readingplan.view.plan.SessionCompleteFragment
import com.solvolio.device.DeviceContextImpl
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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

/** The Reading tab's new reading plan run as the signed-in user runs it, through to the plan's worksheet. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class])
class NewReadingPlanJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * idleFor moves the looper clock forward 50 ms on each pass, so delayed posts run as well.
     * done is checked once more after the loop, and the assertion message names what never
     * happened.
     */
    private fun settle(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)).let { !done() } && System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        assertTrue(what, done())
    }

    /**
     * Depth-first, with each view before its children, so first returns the earliest match in tree
     * order.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Only TextViews, including their subclasses such as buttons, that are shown: visible, with
     * every ancestor visible, and attached.
     */
    private fun View.texts(): List<String> = all().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /** Taps the row or button that shows [text], as a finger on it would (its nearest clickable ancestor). */
    private fun View.tap(text: String) = all().first { it is TextView && it.text.toString() == text }
        .let { v -> generateSequence(v) { it.parent as? View }.first { it.isClickable } }.performClick()

    /**
     * Recurses into each fragment's child manager so nested fragments are found, and puts each
     * parent before its children.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * lastOrNull picks the last fragment of the type, in the managers' order, that is resumed and
     * has a view.
     */
    private inline fun <reified T : Fragment> ReaderSuiteMainActivity.shown(): T? =
        fragments(supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isResumed && it.view != null }

    @Test
    fun newPlanFromTheReadingTabIsScheduledStartedAndMarkedRead() {
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("plans-jobs").toString())
        // start(0) picks a free port, and its URL becomes the server preference for this test
        // only.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        val catalog = CommonLogosServices.getLibraryCatalog().apply { startUpdatingLibrary() }
        // Waits until the update has finished and LEB is known, because the book chosen below is
        // LEB.
        settle("the catalog is updated") { !catalog.isUpdating && catalog.isRecognizedResourceId("LLS:LEB") }
        val main = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get()
        assertTrue(main.selectDrawerFeature(AppFeature.READING_PLANS))
        shadowOf(Looper.getMainLooper()).idle()

        // The Reading tab's Add button opens the new-plan dialog; Start waits for a book and a plan.
        main.window.decorView.all().first { it.id == R.id.add_plan_button }.performClick()
        settle("the new-plan dialog shows") { main.shown<NewReadingPlanFragment>() != null }
        val dialog = main.shown<NewReadingPlanFragment>()!!
        // A lambda, so each call finds the Start text in the dialog's current view rather than
        // holding an old one.
        val start = { dialog.requireView().all().first { it is TextView && it.text == app.getString(R.string.reading_plan_start) } }
        assertFalse(start().isEnabled)

        // The book comes back from the library picker; the plan from the template stand-in's list.
        dialog.resourceSelected("LLS:LEB")
        settle("the book is shown") { "Sample English Bible (KJV text)" in dialog.requireView().texts() }
        dialog.requireView().findViewById<View>(R.id.plan_touch_target).performClick()
        settle("the templates are listed") { main.shown<TemplatePlansFragment>()?.requireView()?.texts()?.contains("Psalms and Proverbs") == true }
        main.shown<TemplatePlansFragment>()!!.requireView().tap("Psalms and Proverbs")
        // The plan row then shows a session count of 2 and the passages of its sessions.
        settle("the plan's two sessions are shown") { dialog.requireView().texts().containsAll(listOf("2", "GEN 1; JHN 1")) }

        // The schedule dialog names its choices; every weekday, closed with its up button, dates the sessions.
        dialog.requireView().findViewById<View>(R.id.schedule_touch_target).performClick()
        settle("the schedule dialog shows") { main.shown<ScheduleFragment>() != null }
        val schedule = main.shown<ScheduleFragment>()!!.requireView()
        assertTrue(schedule.texts().containsAll(listOf(app.getString(R.string.reading_plan_every_day), app.getString(R.string.reading_plan_every_weekday))))
        schedule.tap(app.getString(R.string.reading_plan_every_weekday))
        // The up button is taken as the first ImageButton in the toolbar's tree.
        schedule.findViewById<Toolbar>(R.id.toolbar).all().first { it is ImageButton }.performClick()
        settle("the schedule is custom") { app.getString(R.string.reading_plan_schedule_custom) in dialog.requireView().texts() }

        // Start: the new plan opens in its worksheet (not as an invalid plan) with its sessions.
        assertTrue(start().isEnabled)
        start().performClick()
        settle("the plan's worksheet shows") { main.shown<ReadingPlanFragment>()?.requireView()?.texts()?.contains("Psalms and Proverbs") == true }
        val plan = main.shown<ReadingPlanFragment>()!!.requireView()
        assertEquals(View.GONE, plan.findViewById<View>(R.id.invalid_text).visibility)
        // The progress text is the string resource formatted with 0 of 2, matching the plan's two
        // unread sessions.
        assertTrue(app.getString(R.string.reading_plan_sessions_complete, 0, 2) in plan.texts())

        // Its start button reads the first session (Genesis 1, then John 1); Finish marks it read.
        plan.tap(app.getString(R.string.reading_plan_start))
        settle("the first reading shows") { main.shown<ReadingPlanResourceFragment>() != null }
        val next = { main.shown<ReadingPlanResourceFragment>()!!.requireView().findViewById<TextView>(R.id.resource_button_next) }
        // Two Next taps pass Genesis 1 and then John 1; the idle in between lets the first change
        // land before the second tap.
        next().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        next().performClick()
        settle("the session is complete") { main.shown<SessionCompleteFragment>() != null }
        val manager = CommonLogosServices.getReadingPlanManager()
        // There is one plan and one of its two sessions has been read, so it is half complete: 1 /
        // 2 = 0.5.
        assertEquals(listOf(0.5f), manager.readingPlans.keys.map { manager.getReadingPlanSummary(it).percentCompleted })
        // Stops this test's server at the end of the test.
        StandInServer.stop()
    }

    /** Group readings from the Reading tab: a listed plan tapped and joined on the confirmation comes in among the reading plans. */
    @Test
    fun aGroupReadingJoinedFromTheReadingTabIsAmongThePlans() {
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("group-jobs").toString())
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        val main = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get()
        assertTrue(main.selectDrawerFeature(AppFeature.READING_PLANS))
        // Rebuilt on each call, because the list's rows change as the data loads.
        val list = { main.window.decorView.all().first { it.id == R.id.reading_plans } as ExpandableListView }
        settle("the Reading tab lists group readings") { list().texts().contains(app.getString(R.string.group_readings)) }
        list().tap(app.getString(R.string.group_readings))

        // Null until the dialog is resumed and has a view.
        val dialog = { main.shown<GroupReadingsDialog>()?.view }
        settle("the group readings are listed") { dialog()?.texts()?.contains("Psalms for Lent") == true }
        dialog()!!.tap("Psalms for Lent")
        // The latest dialog Robolectric has recorded, or null if it is not an AlertDialog.
        val confirm = { ShadowDialog.getLatestDialog() as? AlertDialog }
        settle("joining asks to confirm") { confirm()?.isShowing == true }
        // The positive button confirms joining the plan.
        confirm()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val manager = CommonLogosServices.getReadingPlanManager()
        // The joined plan is looked for by title among all the plans the manager holds.
        settle("the joined plan is among the plans") { manager.readingPlans.keys.any { manager.getReadingPlan(it)?.title == "Psalms for Lent" } }
        StandInServer.stop()
    }
}
