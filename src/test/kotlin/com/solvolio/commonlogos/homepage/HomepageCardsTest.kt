package com.solvolio.commonlogos.homepage

import android.content.Context
import android.net.ConnectivityManager
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.devotions.DevotionItemManager
import com.solvolio.commonlogos.homepage.addcard.model.ReadingPlanAddCardGroup
import com.solvolio.commonlogos.homepage.domain.BibleAndCommentaryHomepageCard
import com.solvolio.commonlogos.homepage.domain.BibleHomepageCard
import com.solvolio.commonlogos.homepage.domain.HomepageCardKind.*
import com.solvolio.commonlogos.homepage.domain.HomepageSectionKind
import com.solvolio.commonlogos.homepage.domain.LansavioTodayHomepageCard
import com.solvolio.commonlogos.homepage.domain.PrayerListHomepageCard
import com.solvolio.commonlogos.homepage.domain.VerseOfTheDayHomepageCard
import com.solvolio.commonlogos.homepage.domain.factory.CardFactoryManager
import com.solvolio.commonlogos.homepage.domain.factory.SectionFactory
import com.solvolio.commonlogos.homepage.domain.factory.client.VerseOfTheDayManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.standin.StandInServer
import com.solvolio.utility.DateUtility
import com.solvolio.workspace.model.WorkspaceLayoutsManager
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/** The homepage's card factories for a signed-out and a signed-in user, and how long their cached downloads last. */
@RunWith(RobolectricTestRunner::class)
class HomepageCardsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        System.setProperty("standin.data", data.root.absolutePath)
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
    }

    /** Network calls of the factories must not run on the main thread. */
    private fun <T> inBackground(job: () -> T): T = Executors.newSingleThreadExecutor().submit<T> { job() }.get()

    private fun cards(section: HomepageSectionKind) = inBackground { runBlocking { CardFactoryManager().getCardsForSection(section) } }

    @Test
    fun cardsFollowTheLibraryTheUserAndTheDaysItems() {
        val catalog = CommonLogosServices.getLibraryCatalog()
        catalog.startUpdatingLibrary()
        val deadline = System.currentTimeMillis() + 20_000
        while (catalog.isUpdating && System.currentTimeMillis() < deadline) Thread.sleep(50)
        WorkspaceLayoutsManager.saveWorkspaceAsLayout(CommonLogosServices.getWorkspaceManager().getCurrentWorkspace(), "Sunday study")
        DevotionItemManager.getInstance().addDevotionItem(catalog.getResourceInfo("LLS:DEVOTIONAL", ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TITLE))!!)

        // Signed out: no dashboard section, and its prayer lists stay out; the commentary has no prioritized list to come from.
        assertEquals(listOf(HomepageSectionKind.EXPLORE), SectionFactory().createSections().map { it.kind })
        val signedOut = cards(HomepageSectionKind.DASHBOARD)
        assertEquals(listOf(BIBLE, BIBLE_AND_COMMENTARY, BIBLE_AND_STUDY_BIBLE, SAVED_LAYOUTS, DEVOTIONAL), signedOut.map { it.kind })
        assertEquals("LLS:LEB", (signedOut[0] as BibleHomepageCard).bibleResourceId)
        assertEquals("Sunday study", signedOut[3].title)
        val commentaryCard = signedOut[1] as BibleAndCommentaryHomepageCard
        assertNull(inBackground { commentaryCard.calculatePreferredCommentaryResource() })

        // The day's verse and video; the history cards stay locked without the licence.
        val explore = cards(HomepageSectionKind.EXPLORE)
        assertEquals(listOf(VERSE_OF_THE_DAY, LANSAVIO_TODAY), explore.map { it.kind })
        val verse = explore[0] as VerseOfTheDayHomepageCard
        assertTrue(verse.title, verse.title.matches(Regex("(Genesis|John) \\d+:\\d+")) && verse.imageUrl != null)
        // The first cover at least as wide as the (320 px) screen.
        assertTrue((explore[1] as LansavioTodayHomepageCard).thumbnailUrl.endsWith("-640.png"))

        // Signed in: the dashboard shows, with the prayer lists the user may see (not the group they are only invited to).
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        assertEquals(listOf(HomepageSectionKind.DASHBOARD, HomepageSectionKind.EXPLORE), SectionFactory().createSections().map { it.kind })
        val signedIn = cards(HomepageSectionKind.DASHBOARD)
        assertEquals(signedOut.map { it.kind } + listOf(PRAYER_LIST, PRAYER_LIST), signedIn.map { it.kind })
        assertEquals(mapOf("prayer-list-family" to "Family", "prayer-list-church" to "Church family"),
            signedIn.filterIsInstance<PrayerListHomepageCard>().associate { it.documentId to it.title })
        assertEquals("LLS:COMMENTARY", inBackground { commentaryCard.calculatePreferredCommentaryResource() }?.resourceId)
    }

    @Test
    fun cachedDownloadsLastTheirDayOrWeek() {
        val verse = VerseOfTheDayManager.getVerseOfTheDay()!!
        val saved = context.getSharedPreferences("com.solvolio.commonlogos.homepage.domain.factory.VerseOfTheDayManager", 0)
        assertEquals(DateUtility.getToday().time, saved.getLong("VerseOfTheDayDate", 0))
        // Marked, to tell the saved copy from a new download: within the day the saved copy is used.
        saved.edit().putString("VerseOfTheDayDto", saved.getString("VerseOfTheDayDto", null)!!.replace(verse.reference.text, "Marked")).commit()
        assertEquals("Marked", VerseOfTheDayManager.getVerseOfTheDay()!!.reference.text)

        // A day later it has expired: offline it is still better than nothing, online the day's verse is downloaded.
        saved.edit().putLong("VerseOfTheDayDate", DateUtility.getToday().time - 24 * 3600_000L).commit()
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        assertEquals("Marked", VerseOfTheDayManager.getVerseOfTheDay()!!.reference.text)
        connectivity.setActiveNetworkInfo(network)
        assertEquals(verse.reference.text, VerseOfTheDayManager.getVerseOfTheDay()!!.reference.text)
        assertEquals(DateUtility.getToday().time, saved.getLong("VerseOfTheDayDate", 0))

        // Reading-plan templates (offered to signed-in users) are kept for a week.
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        val rows = inBackground { ReadingPlanAddCardGroup().getBottomListInfo().addCardRows }
        assertEquals(listOf("Beginnings", "Gospel of John in a Week", "Psalms and Proverbs"), rows.map { it.title }.take(3))
        val keptUntil = context.getSharedPreferences("com.solvolio.commonlogos.homepage.domain.client.ReadingPlanClient", 0)
            .getLong("ReadingPlanTemplateListDate", 0)
        assertTrue(keptUntil - System.currentTimeMillis() in 7 * 24 * 3600_000L - 60_000L..7 * 24 * 3600_000L)
    }

    companion object {
        @ClassRule @JvmField val data = TemporaryFolder()

        @AfterClass @JvmStatic fun stopServer() {
            StandInServer.stop()
            System.clearProperty("standin.data")
        }
    }
}
