package com.solvolio.commonlogos.homepage

import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.lansavio.homepageprayerlistapi.PrayerListDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.domain.HomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind.*
import com.solvolio.commonlogos.homepage.domain.PrayerListHomepageCard
import com.solvolio.commonlogos.homepage.domain.SavedLayoutHomepageCard
import com.solvolio.commonlogos.homepage.domain.state.HomepageStateRepository
import com.solvolio.standin.StandInServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The homepage's card state: default order, moves, removals and additions kept across starts, where new cards go. */
@RunWith(RobolectricTestRunner::class)
class HomepageStateTest {
    @get:Rule val data = TemporaryFolder()

    @After
    fun stopServer() {
        StandInServer.stop()
        System.clearProperty("standin.data")
    }

    /** What the next start restores from the saved state for the cards the factories give then (in any order). */
    private fun nextStart(cards: List<HomepageCard>) =
        HomepageStateRepository().restoreCardsDeletionStateAndOrder(cards.reversed())

    @Test
    fun cardChangesAreSavedAndRestoredInOrder() = runBlocking(Dispatchers.IO) {
        System.setProperty("standin.data", data.root.absolutePath)
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        val catalog = CommonLogosServices.getLibraryCatalog()
        catalog.startUpdatingLibrary()
        val deadline = System.currentTimeMillis() + 20_000
        while (catalog.isUpdating && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))

        // Nothing saved: cards in the order of their kinds, the opt-in lectionary left out until added.
        val (dashboard, explore) = CardRepository.homepageSections()
        assertEquals(listOf(BIBLE, BIBLE_AND_COMMENTARY, BIBLE_AND_STUDY_BIBLE, PRAYER_LIST, PRAYER_LIST), dashboard.cards.map { it.kind })
        assertEquals(listOf(VERSE_OF_THE_DAY, LANSAVIO_TODAY), explore.cards.map { it.kind })
        assertFalse(HomepageStateRepository().isStateSaved())

        // Moved: the Bible card from first to third place, kept for the next start.
        CardRepository.cardMoved(dashboard.cards[0], dashboard, 0, 2)
        val moved = dashboard.cards
        assertEquals(listOf(BIBLE_AND_COMMENTARY, BIBLE_AND_STUDY_BIBLE, BIBLE, PRAYER_LIST, PRAYER_LIST), moved.map { it.kind })
        assertEquals(moved, nextStart(moved))

        // Removed: gone now and at the next start, and offered again in the add menu.
        val family = moved.first { it.key.id == "prayer-list-family" }
        CardRepository.cardRemoved(family, dashboard)
        assertEquals(moved - family, dashboard.cards)
        assertEquals(moved - family, nextStart(moved))
        assertEquals(listOf(family.key), CardRepository.getAddableCards(PRAYER_LIST).map { it.key })

        // Added back: shown again, as a card the saved order doesn't know, after the others; no longer offered.
        CardRepository.addCard(family)
        val until = System.currentTimeMillis() + 10_000
        while (dashboard.cards.none { it.key == family.key } && System.currentTimeMillis() < until) Thread.sleep(20)
        assertEquals(moved - family + family, dashboard.cards)
        assertEquals(emptyList<Any>(), CardRepository.getAddableCards(PRAYER_LIST))
        assertEquals(dashboard.cards, nextStart(dashboard.cards))

        // Cards the saved state doesn't know come after the saved ones, in the order of their kinds.
        val newList = PrayerListHomepageCard(PrayerListDto("prayer-list-new", "New", true, null, emptyList(), 0, 0))
        val layout = SavedLayoutHomepageCard("Sunday study", "", "", "layout-1")
        assertEquals(dashboard.cards + layout + newList, nextStart(listOf(newList, layout) + dashboard.cards))
    }
}
