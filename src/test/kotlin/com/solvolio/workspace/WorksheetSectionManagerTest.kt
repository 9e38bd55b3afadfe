package com.solvolio.workspace

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View.MeasureSpec
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import com.solvolio.architecture.Subscription
import com.solvolio.commonlogos.SplitFrameView
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.prayers.view.PrayersMainFragment
import com.solvolio.commonlogos.reading.ReadingFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanMainFragment
import com.solvolio.commonlogos.search.SearchFragment
import com.solvolio.notes.view.MainNotesFragment
import com.solvolio.referencescanner.view.ReferenceScannerResultFragment
import com.solvolio.utility.JsonUtility
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.WorksheetSection
import com.solvolio.workspace.model.Workspace
import com.solvolio.workspace.model.WorkspaceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Which fragment a saved section becomes, and the splitter's drag to an edge that removes a section. */
@RunWith(RobolectricTestRunner::class)
class WorksheetSectionManagerTest {
    @Test
    fun eachSectionKindGetsItsFragmentAndReinitializesIt() {
        val expected = mapOf(
            "Resource|Id=LLS:LEB" to ReadingFragment::class.java,
            "Guides|Key=ref%3dbible.43.3.16" to ReadingFragment::class.java,
            "ComparisonTool" to ReadingFragment::class.java,
            "Clippings|Id=doc-1" to ReadingFragment::class.java,
            "PassageList|Id=doc-2" to ReadingFragment::class.java,
            "Sermon|Id=doc-3" to ReadingFragment::class.java,
            "Factbook|Reference=bible.43.3.16" to ReadingFragment::class.java,
            "Search|Query=love" to SearchFragment::class.java,
            "Prayers" to PrayersMainFragment::class.java,
            "PrayerList|Id=list-1" to PrayersMainFragment::class.java,
            "ReadingPlan|Id=plan-1" to ReadingPlanMainFragment::class.java,
            "NotesTNG" to MainNotesFragment::class.java,
            "ReferenceScannerResult" to ReferenceScannerResultFragment::class.java,
        )
        for ((settings, fragmentClass) in expected) {
            val section = WorksheetSection("section-$settings", settings)
            val fragment = WorksheetSectionManager.createFragment(section)
            assertSame(settings, fragmentClass, fragment?.javaClass)
            // A restored fragment of that class takes the same kind again (a mismatched pair would throw).
            WorksheetSectionManager.initializeFragment(fragment!!, section)
        }
        assertNull(WorksheetSectionManager.createFragment(WorksheetSection("unknown", "Atlas|Id=1")))
    }

    @Test
    fun releasingTheSplitterWithinFivePercentOfAnEdgeRemovesTheSectionThere() {
        // Sections without settings get no fragment, so the worksheet shows only its split frame.
        val top = WorksheetSection("top", "")
        val bottom = WorksheetSection("bottom", "")
        val worksheet = Worksheet("sheet", 0.5f, mutableListOf(top, bottom))
        val workspace = Workspace("ws", "Study", 0, listOf(worksheet), null)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("Mobile/Workspace/ws", JsonUtility.toJson(workspace))
            .putString("Mobile/Workspace/LastUsed", "ws").commit()

        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, WorksheetFragment.newInstance("sheet")).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        val splitFrame = activity.findViewById<SplitFrameView>(com.solvolio.commonlogos.R.id.splitFrameView)
        val sheet = { WorkspaceManager.getCurrentWorkspace().worksheets.single { it.id == "sheet" } }

        // Released at 10% from the bottom: both sections stay and the position is kept.
        dragSplitter(splitFrame, 0.10f)
        assertEquals(listOf("top", "bottom"), sheet().sections.map { it.id })
        assertEquals(0.10f, sheet().splitterPosition, 0.01f)

        // Released at 3% from the top: the first section goes and the splitter is reset.
        dragSplitter(splitFrame, 0.97f)
        assertEquals(listOf("bottom"), sheet().sections.map { it.id })
        assertEquals(0f, sheet().splitterPosition, 0f)
    }

    /** Drags the splitter from where it is to [position] (the second pane's share) and lets go. */
    private fun dragSplitter(view: SplitFrameView, position: Float) {
        // A frame 1000 high with the worksheet's 28-pixel splitter, whose middle follows the finger.
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 1000)
        val splitterY = view.getChildAt(0).bottom + 14f
        val targetY = (1f - position) * (1000 - 28) + 14f
        val time = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to splitterY, MotionEvent.ACTION_MOVE to targetY,
                MotionEvent.ACTION_UP to targetY)) {
            val event = MotionEvent.obtain(time, time, action, 200f, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The worksheet asks its activity for back presses, as the app's main activity gives them. */
    class HostActivity : FragmentActivity(), IBackButtonHandler {
        override fun addBackButtonListener(listener: IBackButtonListener) = object : Subscription {
            override fun unsubscribe() {}
        }
    }
}
