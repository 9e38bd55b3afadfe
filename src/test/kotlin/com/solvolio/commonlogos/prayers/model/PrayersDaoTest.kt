/*
 * Tests PrayersDao, PrayerMapper and the prayer presenters against a prayers service on a local
 * server, after signing in before each test. The first test adds a list of twelve prayers whose
 * schedules are set relative to today. It checks which ones TodaysPrayerListManager picks and
 * which stay due after one is prayed. The second test creates, renames, edits, answers and
 * deletes, with a ListeningScreen registered on PrayerChanges to record each change notice and
 * whether it arrived on the main looper. DAO calls run inside runBlocking, while presenter work is
 * awaited by idling the main looper until a condition holds.
 */
package com.solvolio.commonlogos.prayers.model

import android.os.Looper
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.lansavio.prayersapi.models.PrayerFrequencyDayOfWeek
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterKind
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterKind.*
import com.solvolio.commonlogos.prayers.presenter.AddPrayerPresenter
import com.solvolio.commonlogos.prayers.presenter.PrayerPresenter
import com.solvolio.commonlogos.prayers.viewinterface.IAddPrayerView
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerView
import com.solvolio.standin.StandInServer
import com.solvolio.utility.DateUtility
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

/** Prayer lists and prayers through PrayersDao and the presenters, against the stand-in's prayers service. */
@RunWith(RobolectricTestRunner::class)
class PrayersDaoTest {
    @get:Rule
    val dataFolder = TemporaryFolder()

    /**
     * A new dao and mapper are made for each test instance.
     */
    private val dao = PrayersDao()
    private val mapper = PrayerMapper()

    @Before
    fun signIn() {
        System.setProperty("standin.data", dataFolder.root.absolutePath)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        // The test stops here unless sign-in succeeds.
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
    }

    @After
    fun stopServer() {
        StandInServer.stop()
        System.clearProperty("standin.data")
    }

    @Test
    fun todaysPrayersFollowEachFrequencyAndLimiter() = runBlocking {
        val listId = dao.addPrayerList("Schedules")!!.id!!
        // Taken from the device calendar. Calendar.DAY_OF_WEEK runs from 1 to 7, so weekDay runs
        // from 0 to 6.
        val dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        val weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        // from and until are day offsets from today. weekOn is taken mod 7, so weekDay + 1 wraps
        // from 6 to 0. An ordinalWeek of 0 selects the day-of-month form; any other value selects
        // that ordinal week on today's weekday. The schedule is then mapped through
        // frequencyFromSchedule.
        fun add(title: String, kind: PrayerFrequencyLimiterKind, from: Int = 0, interval: Int = 1, until: Int? = null,
                weekOn: Int = weekDay, monthDay: Int = dayOfMonth, ordinalWeek: Int = 0, scheduled: Boolean = true) = runBlocking {
            val schedule = Schedule(scheduled, kind, interval, day(from), until?.let { day(it) },
                listOf(PrayerFrequencyDayOfWeek.values()[weekOn % 7]), ordinalWeek == 0, monthDay,
                ordinalWeek, weekDay)
            dao.addPrayer(listId, title, "", schedule.isScheduled, mapper.frequencyFromSchedule(schedule))
        }
        add("Daily", DAY)
        // Started yesterday and repeats every 2 days, so it is not in today's expected list.
        add("every Other day", DAY, from = -1, interval = 2)
        add("Ended yesterday", DAY, from = -7, until = -1)
        add("Starts tomorrow", DAY, from = 1)
        add("Weekly today", WEEK)
        add("Weekly tomorrow", WEEK, weekOn = weekDay + 1)
        add("Monthly on the day", MONTH)
        // Always differs from today and stays within 1 to 28. For example, 5 gives 6 and 28 gives
        // 1.
        add("Monthly on another day", MONTH, monthDay = dayOfMonth % 28 + 1)
        // Today's week of the month: days 1 to 7 give 1, and day 15 gives 3.
        add("monthly on the weekday", MONTH, ordinalWeek = (dayOfMonth - 1) / 7 + 1)
        add("Yearly", YEAR)
        add("Yearly from yesterday", YEAR, from = -1)
        add("Not scheduled", DAY, scheduled = false)
        // Prays "Weekly today" so it stays in today's list but is no longer due.
        dao.prayPrayer(dao.getPrayerList(listId).prayers.single { it.title == "Weekly today" }.id, listId)

        val list = dao.getPrayerList(listId)
        val todays = TodaysPrayerListManager().getTodaysPrayerList(listOf(list))

        assertTrue(isTodaysPrayers(todays.id))
        // The expected order sorts titles without regard to case rather than by when they were
        // added, which the lower-case first letters exercise.
        assertEquals(listOf("Daily", "Monthly on the day", "monthly on the weekday", "Weekly today", "Yearly"),
            todays.prayers.map { it.title })
        // Prayed today: still today's prayer, no longer due.
        assertEquals(listOf("Daily", "Monthly on the day", "monthly on the weekday", "Yearly"),
            todays.prayers.filter { isDuePrayer(it) }.map { it.title })
        // Today's list holds 5 prayers, 4 of them due, and the source list also reports 4 due.
        assertEquals(listOf(5, 4, 4), listOf(todays.prayersCount, todays.duePrayersCount, list.duePrayersCount))
        // Only the built list is flagged as today's, not the source list.
        assertFalse(isTodaysPrayers(list.id))
    }

    @Test
    fun listAndPrayerAreCreatedEditedAnsweredAndDeletedWhileAScreenListens() = runBlocking {
        val screen = ListeningScreen()
        // Registers the bound reference screen::changeObserver.
        PrayerChanges.addObserver(screen::changeObserver)
        val listId = dao.addPrayerList("Neighbours")!!.id!!
        dao.updatePrayerListTitle(listId, "Street")
        AddPrayerPresenter(screen).addPrayer(listId, "Sam's move", "in May", Schedule.DEFAULT)
        // The presenter works asynchronously, so the test idles the main looper until a change
        // arrives.
        awaitMain { screen.changes.isNotEmpty() }
        // Adding the prayer is reported with the list ID and a null prayer ID.
        assertEquals(listOf(listId to null), screen.changes)
        val added = dao.getPrayerLists().single { it.id == listId }
        assertEquals("Street", added.title)
        val prayerId = added.prayers.single().id
        assertTrue(added.prayers.single().let { it.isEditable() && it.isDuePrayer() && it.isNewPrayer() })

        // Every 2 weeks on Monday and Friday, keeping DEFAULT's other values.
        val weekly = Schedule.DEFAULT.copy(limiterKind = WEEK, interval = 2,
            weekOn = listOf(PrayerFrequencyDayOfWeek.MONDAY, PrayerFrequencyDayOfWeek.FRIDAY))
        val presenter = PrayerPresenter(screen)
        presenter.updatePrayer(prayerId, listId, "Sam's new house", "moving", "", weekly)
        awaitMain { screen.changes.size == 2 }
        assertEquals(listId to prayerId, screen.changes[1])
        val schedule = mapper.scheduleFromPrayer(dao.getPrayer(prayerId, listId))
        // The round trip through the dao and mapper keeps each of these fields, with no end date.
        assertEquals(listOf(true, WEEK, 2, weekly.from, null, weekly.weekOn),
            listOf(schedule.isScheduled, schedule.limiterKind, schedule.interval, schedule.from, schedule.until, schedule.weekOn))

        dao.answerPrayer(prayerId, listId)
        val answered = dao.getPrayer(prayerId, listId)
        // todaysPrayer == false compares a nullable Boolean, so a null value fails the check.
        assertTrue(answered.isAnswered() && !answered.isDuePrayer() && answered.todaysPrayer == false)
        assertEquals("Sam's new house" to "moving", answered.title to answered.notes)

        // A screen that stops listening (with a new bound reference, as on pause) hears no more.
        PrayerChanges.removeObserver(screen::changeObserver)
        presenter.deletePrayer(prayerId, listId)
        awaitMain { runBlocking { dao.getPrayerList(listId) }.prayers.isEmpty() }
        // One more idle, so any late notice would already be recorded before the count is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, screen.changes.size)
        dao.deletePrayerList(listId)
        assertFalse(dao.getPrayerLists().any { it.id == listId })
        // Set by showError or by a notice that came off the main looper.
        assertFalse(screen.failed)
    }

    /** Listens as the prayer screens do; also the presenters' view. */
    private class ListeningScreen : IAddPrayerView, IPrayerView {
        val changes = mutableListOf<Pair<String, String?>>()
        var failed = false

        fun changeObserver(prayerListId: String, prayerId: String?) {
            // Once true, failed stays true.
            failed = failed || Looper.myLooper() != Looper.getMainLooper()
            changes.add(prayerListId to prayerId)
        }

        override fun showError() { failed = true }
        override fun showSelectPrayerListDialog(prayerLists: List<PrayerList>, selected: Int) {}
        override fun loadPrayer(prayer: Prayer, schedule: Schedule) {}
        override fun progressBarVisible(visible: Boolean) {}
        override fun getWorksheetSectionId(): String? = null
    }

    /**
     * Shifts today's date from DateUtility by offset days through Calendar, which rolls over month
     * ends.
     */
    private fun day(offset: Int): Date =
        Calendar.getInstance().apply { time = DateUtility.getToday(); add(Calendar.DAY_OF_MONTH, offset) }.time

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper on each pass, and asserts the
     * condition at the end.
     */
    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }
}
