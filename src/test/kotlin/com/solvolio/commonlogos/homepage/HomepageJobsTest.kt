package com.solvolio.commonlogos.homepage

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.homepage.addcard.view.HomepageSectionDialogFragment
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.view.HomepageSectionView
import com.solvolio.commonlogos.homepage.view.HomepageView
import com.solvolio.commonlogos.versepicker.view.VersePickerFragment
import com.solvolio.device.DeviceContextImpl
import com.solvolio.device.DeviceViewAnimator
import com.solvolio.digitallibrary.DownloadReason
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceManager
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** The homepage opened from the reader's Home button, the two buttons of its action bar, and its cards' add-card dialogs. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class])
class HomepageJobsTest {
    /**
     * A getter, so the application is fetched from Robolectric on each use rather than held in a
     * field.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by signedInHome before setup() runs, so the activity is taken down even if setup throws;
     * it stays null in a test that fails earlier, and stop() then skips it.
     */
    private var controller: ActivityController<ReaderSuiteMainActivity>? = null

    @After fun stop() {
        controller?.pause()?.stop()?.destroy() // its cards' work ends with its window
        // The server and the data-folder property belong to this test only, since signedInHome
        // starts the server and creates a new folder on every call.
        StandInServer.stop()
        System.clearProperty(DataStore.DATA_FOLDER_PROPERTY)
    }

    private fun settle(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        // Each round first lets the main looper run 50 ms of its own clock, so posted and delayed
        // UI work happens, and then checks done(); the let ignores what idleFor returns and only
        // puts the check after the idling.
        while (shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)).let { !done() } && System.currentTimeMillis() < deadline)
            // Real time also passes between rounds, so the network and catalog threads can move
            // on; after 20 s of wall clock the loop stops and the assert below fails with what.
            Thread.sleep(20)
        assertTrue(what, done())
    }

    /**
     * Depth first, each view before its children and children in index order; first() and last()
     * on this list pick by that order.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * isShown is true only if the view and all its ancestors are visible, so hidden views with the
     * same description are left out.
     */
    private fun ReaderSuiteMainActivity.buttons(description: Int) =
        window.decorView.all().filter { it.isShown && it.contentDescription == app.getString(description) }

    /**
     * Recurses into child fragment managers, so fragments nested in other fragments are found too;
     * each parent comes before its children.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Takes the last match that is resumed and still has a view, which skips fragments that are
     * being removed.
     */
    private inline fun <reified T : Fragment> ReaderSuiteMainActivity.shown(): T? =
        fragments(supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isResumed && it.view != null }

    /** Signs in with the catalog filled, opens the main screen and taps its Home button. */
    private fun signedInHome(dataFolder: String): ReaderSuiteMainActivity {
        // A fresh temporary folder, named from dataFolder, so no state saved by an earlier test is
        // read.
        System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory(dataFolder).toString())
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        val catalog = CommonLogosServices.getLibraryCatalog().apply { startUpdatingLibrary() }
        // Waits for the update to end and for LLS:LEB to be known, because both the Bible card and
        // the verse picker need it.
        settle("the catalog is updated") { !catalog.isUpdating && catalog.isRecognizedResourceId("LLS:LEB") }
        // setup() takes the activity through create, start and resume; the Home button is then
        // tapped, and settle() waits for the result.
        return Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).also { controller = it }.setup().get()
            .also { it.buttons(R.string.workspace_home_button).first().performClick() }
    }

    @Test
    fun actionBarOpensTheSectionSettingsAndTheVersePicker() {
        val main = signedInHome("homepage-jobs")
        settle("the homepage shows") { main.window.decorView.all().any { it is HomepageView && it.isShown } }

        // One verse picker button (the reading bar's own one stays hidden there), and a settings button.
        assertEquals(1, main.buttons(R.string.reading_action_bar_verse_picker).size)
        // single() fails if the settings button is missing or shown more than once.
        main.buttons(R.string.settings).single().performClick()
        // A lambda, re-read on each call, because the dialog appears only after the click and is
        // gone after cancel; it gives null when there is no fragment or the fragment has no
        // dialog.
        val settings = { fragments(main.supportFragmentManager).filterIsInstance<HomepageSectionDialogFragment>().singleOrNull()?.dialog }
        settle("the section settings show") { settings()?.isShowing == true }
        // Collects the text of every TextView in the dialog's own window; containsAll ignores
        // order and extra entries.
        val texts = settings()!!.window!!.decorView.all().filter { it is TextView }.map { (it as TextView).text.toString() }
        assertTrue(texts.containsAll(listOf(app.getString(R.string.homepage_section_dashboard), app.getString(R.string.homepage_section_explore))))
        settings()!!.cancel()
        // Waits until the fragment itself is gone, not just until its dialog is hidden.
        settle("the settings close") { settings() == null }

        // A verse picked in the (downloaded) Bible goes back to the homepage, which closes the picker and itself for the reader.
        val download = File("stubs/data/resources/leb.json").copyTo(File(Files.createTempDirectory("leb").toFile(), "LLS_LEB.lbsevp"))
        // The resource is installed under the version that the catalog lists for it.
        val version = CommonLogosServices.getLibraryCatalog().getResourceInfo("LLS:LEB", ResourceFieldSet(ResourceField.VERSION))!!.version
        assertTrue(ResourceManager.getInstance().installLocalResource("LLS:LEB", version, download, download.parentFile))
        // Marks LLS:LEB as downloaded by the user, so the picker works in the local Bible.
        assertTrue(CommonLogosServices.getLibraryCatalog().trySetDownloadedResource("LLS:LEB", DownloadReason.USER, true))
        main.buttons(R.string.reading_action_bar_verse_picker).single().performClick()
        settle("the verse picker shows") { main.shown<VersePickerFragment>() != null }
        // Book, chapter and verse are tapped in turn, and each waits for its cell, because the
        // picker shows the next grid only after the previous tap.
        for (cell in listOf("John", "3", "16")) {
            // Requires an exact, clickable and shown text, so a label such as "3" does not match
            // other cells that merely contain it.
            val found = { main.shown<VersePickerFragment>()?.view?.all()?.firstOrNull { it is TextView && it.isShown && it.isClickable && it.text == cell } }
            settle("$cell shows in the picker") { found() != null }
            found()!!.performClick()
        }
        settle("the picker and the homepage close") { main.shown<VersePickerFragment>() == null && main.window.decorView.all().none { it is HomepageView && it.isShown } }
    }

    /** Root views of the windows over the activity (pop-ups, dialogs), as the device finds them. */
    @Suppress("UNCHECKED_CAST")
    private fun ReaderSuiteMainActivity.windowsOver(): List<View> = Class.forName("android.view.WindowManagerGlobal").let { wmg ->
        (wmg.getDeclaredField("mViews").apply { isAccessible = true }.get(wmg.getMethod("getInstance").invoke(null)) as List<View>)
            .filter { it !== window.decorView && it.isAttachedToWindow && it.isShown }
    }

    private fun ReaderSuiteMainActivity.tapOver(text: String) {
        // Searches only the windows over the activity, so the activity's own Add button is never
        // the match; of several matches it takes the last in the order windowsOver lists them.
        val found = { windowsOver().flatMap { it.all() }.lastOrNull { it is TextView && it.text.toString() == text && it.isShown } }
        settle("$text shows") { found() != null }
        val view = found()!!
        // A text inside a ListView must be clicked through performItemClick on its row, so that
        // the list's item listener runs; a plain click on the text would not reach it.
        val list = generateSequence(view.parent) { it.parent }.filterIsInstance<ListView>().firstOrNull()
        // Anything else is clicked at its nearest clickable ancestor, or at the view itself when
        // none is clickable.
        if (list != null) view.rowIn(list).let { list.performItemClick(it, list.getPositionForView(it), 0) }
        else (generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view).performClick()
    }

    /**
     * The ancestor (or the view itself) whose direct parent is the list, that is, the row; tapOver
     * calls this only after finding a ListView above the view.
     */
    private fun View.rowIn(list: ListView): View = generateSequence(this) { it.parent as? View }.first { it.parent === list }

    /**
     * Only the texts inside a HomepageSectionView, in tree order, so indexOf follows the cards'
     * order in their sections.
     */
    private fun ReaderSuiteMainActivity.dashboardTitles() = window.decorView.all()
        .filter { it is TextView && it.isShown && generateSequence(it.parent) { p -> p.parent }.any { p -> p is HomepageSectionView } }
        .map { (it as TextView).text.toString() }

    /** The card menu removes the Bible card; the layouts add-card dialog, the card ticked and Add bring it back. */
    @Test
    fun aRemovedCardComesBackFromTheAddCardDialog() {
        val main = signedInHome("homepage-cards")
        val bible = app.getString(R.string.bible)
        settle("the Bible card shows") { bible in main.dashboardTitles() }

        // The first card menu in tree order, which belongs to the first card; with no saved state,
        // that card is the Bible card.
        main.buttons(R.string.homepage_card_menu).first().performClick()
        main.tapOver(app.getString(R.string.homepage_remove_card))
        settle("the Bible card is removed") { bible !in main.dashboardTitles() }

        main.buttons(R.string.add).first().performClick()
        // Opens the layouts group of the add menu; the Bible card is offered there once it has
        // been removed.
        main.tapOver(app.getString(R.string.homepage_add_card_layouts_title))
        settle("the layouts dialog lists the Bible card") { main.windowsOver().flatMap { it.all() }.any { it is TextView && it.text == bible } }
        main.tapOver(bible)
        // Add is tapped after the card has been ticked in the list.
        main.tapOver(app.getString(R.string.add))
        // Back, after the prayer-list cards: its saved place went with it, so it comes last in its section.
        settle("the Bible card is back") { bible in main.dashboardTitles() }
        assertTrue(main.dashboardTitles().let { it.indexOf(bible) > it.indexOf("Church family") })

    }

    /** The devotional read from the catalog after sign-in gets its card; removed, the devotional add-card dialog brings it back. */
    @Test
    fun theDevotionalCardShowsAndComesBackFromItsAddCardDialog() {
        val main = signedInHome("homepage-devotional")
        val devotional = "Sample Monthly Devotions"
        settle("the devotional card shows") { devotional in main.dashboardTitles() }

        val menu = app.getString(R.string.homepage_card_menu)
        // Climbs from the devotional's title to the nearest ancestor that holds a card-menu button
        // and clicks that button, so the menu opened is the devotional's own and not the first
        // card's.
        generateSequence(main.window.decorView.all().first { it is TextView && it.isShown && it.text == devotional }) { it.parent as? View }
            .first { card -> card.all().any { it.contentDescription == menu } }.all().first { it.contentDescription == menu }.performClick()
        main.tapOver(app.getString(R.string.homepage_remove_card))
        settle("the devotional card is removed") { devotional !in main.dashboardTitles() }

        main.buttons(R.string.add).first().performClick()
        main.tapOver(app.getString(R.string.homepage_add_card_devotional_title))
        main.tapOver(devotional)
        main.tapOver(app.getString(R.string.add))
        // Back last in its section (below the screen's fold): the dashboard's own list holds it.
        settle("the devotional card is back") { CardRepository.getSections().flatMap { it.cards }.any { it.title == devotional } }
    }

    /** The devotional's card (the devotional read from the server, not downloaded) opens the reader at today's reading (the sample has one a month), not at its first. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceContextImpl::class, DeviceViewAnimator::class])
    fun theDevotionalCardOpensTodaysReading() {
        val main = signedInHome("homepage-devotional-today")
        settle("the devotional card shows") { "Sample Monthly Devotions" in main.dashboardTitles() }

        // The nearest clickable ancestor of the title (or the title itself) is the card that opens
        // the reader.
        generateSequence(main.window.decorView.all().first { it is TextView && it.isShown && it.text == "Sample Monthly Devotions" }) { it.parent as? View }
            .first { it.isClickable }.performClick()
        // The omnibox names the reading by its title (the sample's months), not its article id.
        val today = java.time.LocalDate.now().month.getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH)
        // The month name comes from the device clock in English, which matches the sample's
        // reading titles.
        settle("the reader shows $today") { main.window.decorView.all().any { it.id == R.id.omnibox && it.isShown && (it as TextView).text.toString() == today } }
    }
}
