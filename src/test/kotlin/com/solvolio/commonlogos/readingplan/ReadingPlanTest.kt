/*
 * Creates reading plans through NewReadingPlanPresenter with a proxy INewReadingPlanView that
 * keeps only the latest arguments of each method. It checks the stored plan document, the
 * summary's progress and catch-up, and the session dates previewed for several schedules. Before
 * each test a new server folder is set, the library catalog is updated and the sample Bible is
 * installed; after each test the server stops. Tests trigger presenter calls and then poll with
 * awaitMain, idling the main looper, until the expected view methods have been recorded. day
 * builds dates and days formats them as text for comparison.
 */
package com.solvolio.commonlogos.readingplan

import android.os.Looper
import androidx.preference.PreferenceManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.documents.DocumentManager
import com.solvolio.commonlogos.readingplan.model.*
import com.solvolio.commonlogos.readingplan.presenter.NewReadingPlanPresenter
import com.solvolio.commonlogos.readingplan.viewinterface.INewReadingPlanView
import com.solvolio.digitallibrary.*
import com.solvolio.documents.contracts.readingplan.*
import com.solvolio.standin.StandInServer
import com.solvolio.utility.DateUtility
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.text.SimpleDateFormat
import java.util.*

/**
 * New reading plans from the sample Bible (Genesis 1, John 1, John 3) through the new-plan presenter and the template
 * stand-in, and their progress through the plan summary. The test that reads the document store back with a second
 * manager runs first (the app's manager keeps the first test's files folder).
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ReadingPlanTest {
    // A per-test Rule, so every test gets its own server folder.
    @get:Rule val folder = TemporaryFolder()
    private val context get() = RuntimeEnvironment.getApplication()
    private val catalog get() = CommonLogosServices.getLibraryCatalog()
    // The new-plan screen: the arguments of the last call of each view method, by method name.
    private val shown = mutableMapOf<String, Array<Any?>>()
    // A later call to the same method overwrites the earlier arguments, and a call without
    // arguments stores an empty array.
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(INewReadingPlanView::class.java)) { _, method, args ->
        shown[method.name] = args ?: arrayOf(); null } as INewReadingPlanView

    @Before
    fun installSampleBible() {
        System.setProperty("standin.data", folder.newFolder("standin").absolutePath)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        catalog.startUpdatingLibrary()
        val deadline = System.currentTimeMillis() + 20_000
        // Waits up to 20 seconds with no assertion, the same as in the group readings test.
        while (catalog.isUpdating && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // The JSON is parsed and written back through Jackson, so the installed file is a
        // re-serialised copy rather than a byte copy.
        val download = File(folder.newFolder("LLS_LEB"), "LLS_LEB.lbsevp").also { ObjectMapper().writeValue(it, ObjectMapper().readTree(File("stubs/data/resources/leb.json"))) }
        val version = catalog.getResourceInfo("LLS:LEB", ResourceFieldSet(ResourceField.VERSION))!!.version
        assertTrue(ResourceManager.getInstance().installLocalResource("LLS:LEB", version, download, download.parentFile))
        assertTrue(catalog.trySetDownloadedResource("LLS:LEB", DownloadReason.USER, true))
    }

    // Runs after each test, because the server is started anew in each setup.
    @After
    fun stopServer() = StandInServer.stop().also { System.clearProperty("standin.data") }

    @Test
    fun createdPlanIsStoredReadBackAndTracksProgressAndCatchingUp() {
        // "Psalms and Proverbs" from the template service: [GEN.1, JHN.1], [JHN.3]; weekdays from Friday 3 January 2025.
        val template = ReadingPlanTemplateService().use { service -> service.templates.single { it.title == "Psalms and Proverbs" } }
        // The schedule is every weekday, starting on day 3 of the month, and the plan is shared
        // with group 101.
        val model = NewReadingPlanViewModel(title = "Morning readings", resourceInfo = leb(), planTemplate = template,
            schedule = ScheduleModel.NIL_SCHEDULED.copy(everyWeekday = true), startDate = day(3), sharing = SharingGroup(101, "Riverside Church"))
        NewReadingPlanPresenter(context, view).startReadingPlan(model)
        awaitMain { shown["navigateToNewReadingPlan"] != null }
        // The first argument of navigateToNewReadingPlan is the created plan document.
        val id = (shown["navigateToNewReadingPlan"]!![0] as IReadingPlanDocument).readingPlanId

        // A separate DocumentManager reads the store; registering the kind lets the stored
        // document be read back as a ReadingPlanDocument.
        val stored = DocumentManager(context).apply { addDocumentKind(ReadingPlanDocument.getDocumentKind()) { m, info -> ReadingPlanDocument(m, info) } }
            .getDocumentInfo(id).document as ReadingPlanDocument
        // The group id 101 comes back as the string "101".
        assertEquals(listOf("Morning readings", template.templateId, "LLS:LEB", "101"), listOf(stored.title, stored.templateId, stored.resourceId, stored.groupId))
        assertEquals(ReadingPlanFrequencyMode.EveryWeekday, stored.frequencyMode)
        assertEquals(listOf(listOf("GEN 1", "JHN 1"), listOf("JHN 3")), stored.sessions.map { session -> session.readings.map { it.reference } })
        // The first session falls on the start date, a Friday. The weekend is skipped, so the
        // second falls on the Monday.
        assertEquals(listOf("Fri 3 Jan", "Mon 6 Jan"), days(stored.sessions))

        // Both sessions are past due; reading one leaves the plan behind, catching up moves the rest to the next weekday.
        val manager = CommonLogosServices.getReadingPlanManager()
        manager.getReadingPlanSummary(id).apply { assertTrue(isPlanOverdue); markCurrentReading() }
        manager.getReadingPlanSummary(id).apply {
            // One of two sessions is read, so the index is 1, one remains and progress is 1/2 =
            // 0.5. The plan is still overdue because the second session's date has passed.
            assertEquals(listOf(1, 1, 0.5f, true), listOf(currentSessionIndex, remainingSessionCount, percentCompleted, isPlanOverdue))
            adjustFromToday()
        }
        // Steps one day (86,400,000 ms) at a time from today until the day is neither Saturday nor
        // Sunday. A weekday gives today itself; a Saturday gives the following Monday.
        val nextWeekday = generateSequence(DateUtility.getToday()) { Date(it.time + 86_400_000) }
            .first { Calendar.getInstance().apply { time = it }.get(Calendar.DAY_OF_WEEK) !in listOf(Calendar.SATURDAY, Calendar.SUNDAY) }
        manager.getReadingPlanSummary(id).apply {
            assertEquals(listOf(false, nextWeekday), listOf(isPlanOverdue, currentSession!!.date))
            markCurrentReading()
        }
        // Marking the last session completes the plan and sets its completed date.
        manager.getReadingPlanSummary(id).apply { assertEquals(listOf(true, 1f, true), listOf(isPlanCompleted, percentCompleted, manager.getReadingPlan(id).completedDate != null)) }
    }

    @Test
    fun previewSessionsFallOnTheScheduledDaysFromTheStartDate() {
        // The whole-Bible entry (no template id): one session per chapter of the resource.
        val wholeBible = ReadingPlanTemplate().apply { title = context.getString(R.string.reading_plan_template_all_bible_title) }
        val model = NewReadingPlanViewModel(resourceInfo = leb(), planTemplate = wholeBible, startDate = day(3))
        val presenter = NewReadingPlanPresenter(context, view)
        // Both keys are removed first, so the wait only succeeds on calls made by this action.
        fun preview(action: () -> Unit): List<String> {
            shown.keys.removeAll(listOf("updateSessionsView", "updateInputControlsView"))
            action()
            awaitMain { shown["updateSessionsView"] != null && shown["updateInputControlsView"] != null }
            @Suppress("UNCHECKED_CAST") return days(shown["updateSessionsView"]!![0] as List<SessionInfo>)
        }
        val weekdays = ScheduleModel.NIL_SCHEDULED.copy(everyWeekday = true)
        // The sample Bible has three chapters, so three sessions fall on three consecutive days.
        assertEquals(listOf("Fri 3 Jan", "Sat 4 Jan", "Sun 5 Jan"), preview { presenter.scheduleChanged(ScheduleModel.NIL_SCHEDULED.copy(everyDay = true), model) })
        // Read every day, the whole Bible is titled as the resource's one-year plan.
        assertEquals(context.getString(R.string.reading_plan_one_year_title, leb().title), shown["updateInputControlsView"]!![2])
        // From the Friday start, Saturday and Sunday are skipped.
        assertEquals(listOf("Fri 3 Jan", "Mon 6 Jan", "Tue 7 Jan"), preview { presenter.scheduleChanged(weekdays, model) })
        // The start Friday is neither day, so sessions run Monday, Thursday, then the next Monday.
        assertEquals(listOf("Mon 6 Jan", "Thu 9 Jan", "Mon 13 Jan"),
            preview { presenter.scheduleChanged(ScheduleModel.NIL_SCHEDULED.copy(monday = true, thursday = true), model) })
        // A later start date (Sunday 5 January) with the weekday schedule.
        assertEquals(listOf("Mon 6 Jan", "Tue 7 Jan", "Wed 8 Jan"), preview { presenter.startDateChanged(day(5), model.copy(schedule = weekdays)) })
    }

    private fun leb() = catalog.getResourceInfo("LLS:LEB", ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION, ResourceField.TITLE, ResourceField.TYPE))!!

    // clear resets the time fields first, so day(5) is the 5th at midnight local time.
    private fun day(ofJanuary2025: Int): Date = Calendar.getInstance().apply { clear(); set(2025, Calendar.JANUARY, ofJanuary2025) }.time

    // Formats each date as weekday, day number and month in English; the !! fails on a session
    // without a date.
    private fun days(sessions: List<SessionInfo>) = sessions.map { SimpleDateFormat("EEE d MMM", Locale.ENGLISH).format(it.date!!) }

    // Works the same way as waitFor in the group readings test.
    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) }
        assertTrue("timed out", condition())
    }
}
