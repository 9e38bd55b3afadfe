package com.solvolio.commonlogos

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import com.fasterxml.jackson.databind.ObjectMapper
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.guides.GuidePanelHistoryItem
import com.solvolio.commonlogos.guides.GuidePanelUtility
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelHistoryItem
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.update.CheckForUpdatesTask
import com.solvolio.commonlogos.update.UpdateManifest
import com.solvolio.device.DeviceContextImpl
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings
import com.solvolio.digitallibrary.ResourceDisplaySettings.ColorScheme
import com.solvolio.standin.DataStore
import com.solvolio.standin.StandInServer
import com.solvolio.standin.UpdatesHandler
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.PackageManifest
import com.solvolio.workspace.model.WorkspaceManager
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.nio.file.Files

/** The drawer's settings, sync, help (developer tools, update check) and history features. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceContextImpl::class])
class DrawerToolsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The commit result is asserted; reading baseUrl here starts the server on first use.
     */
    @Before fun pointAtServer() = assertTrue(PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", baseUrl).commit())
    companion object {
        private val baseUrl: String by lazy { // one server for the class: library updates left running may keep its settings
            // The data folder property is set before start in the same block.
            System.setProperty(DataStore.DATA_FOLDER_PROPERTY, Files.createTempDirectory("drawer-tools").toString()); StandInServer.start(0) }
    }

    private fun settle(done: () -> Boolean) {
        // Each pass drains the main looper, tests done and sleeps 20 ms, for up to 20 seconds. A
        // timeout returns quietly, so the caller's assert reports it.
        val deadline = System.currentTimeMillis() + 20_000; while (shadowOf(Looper.getMainLooper()).idle().let { !done() } && System.currentTimeMillis() < deadline)
            Thread.sleep(20)
    }

    /**
     * Builds and resumes the main activity, asserts that the drawer accepted the feature, and
     * idles so the feature's screen or started intent is in place on return.
     */
    private fun mainScreenWith(feature: AppFeature) = Robolectric.buildActivity(ReaderSuiteMainActivity::class.java).setup().get()
        .also { assertTrue(it.selectDrawerFeature(feature)); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The intent is pointed at the settings activity, whose preference fragment sits in
     * android.R.id.content; the cast fails if another fragment, or none, is there.
     */
    private fun settingsScreen(intent: Intent) = Robolectric.buildActivity(SettingsActivity::class.java, intent.setClass(app, SettingsActivity::class.java))
        .setup().get().supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat

    @Test
    fun settingsChangedAreReadBackByTheModel() {
        // Selecting the settings feature only records an intent in Robolectric; that recorded
        // intent is used to build the settings screen.
        val appSettings = settingsScreen(shadowOf(mainScreenWith(AppFeature.SETTINGS)).nextStartedActivity)
        // performClick toggles each switch, so the expected pair below means scrolling started off
        // and typo reporting started on.
        appSettings.findPreference<SwitchPreferenceCompat>("SCROLLING_READ_VIEW")!!.performClick()
        appSettings.findPreference<SwitchPreferenceCompat>("REPORT_TYPOS")!!.performClick()
        // The model the app reads now (an earlier test's work left running may have made the services anew).
        val model = LogosServices.getSettingsModel(app)
        assertEquals(true to false, model.isScrollingReadView to model.canReportTypos())
        // An empty intent opens the display settings rather than the app settings reached from the
        // drawer.
        val display = settingsScreen(Intent()) // display settings: the reading panels hear of each change
        // The listener is added before either change, so both notifications are collected in the
        // order they arrive.
        val changed = mutableListOf<DigitalLibrarySettings>().also { changed -> model.addOnSettingChanged { changed.add(it) } }
        // callChangeListener runs the preference's listener, and the value is only stored if the
        // listener accepts it, as happens for a choice made by hand.
        display.findPreference<ListPreference>("COLOR_SCHEME")!!.apply { if (callChangeListener("LOW_LIGHT")) value = "LOW_LIGHT" }
        // single fails unless the screen has exactly one seek bar; a value of 150 is read back as
        // a text scale of 1.5f.
        display.preferenceScreen.let { all -> (0 until all.preferenceCount).map { all.getPreference(it) } }
            .filterIsInstance<SeekBarPreference>().single().callChangeListener(150)
        // Notifications can come through posted work, so the wait is for two of them.
        settle { changed.size >= 2 }
        assertEquals(ColorScheme.LOW_LIGHT to 1.5f, model.colorScheme to model.textScale)
        // The order matters: the colour scheme change is expected first, then the scale.
        assertEquals(listOf(DigitalLibrarySettings.READ_THEME, DigitalLibrarySettings.SCALING_FACTOR_2), changed)
    }

    @Test
    fun syncDataNeedsTheNetworkAndUpdatesTheCatalogAndDocuments() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The current network info is kept so it can be put back after the offline check.
        val network = connectivity.activeNetworkInfo
        // With no active network, choosing sync shows an alert with the network-unavailable
        // message instead of syncing.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        mainScreenWith(AppFeature.SYNC_DATA)
        assertEquals(app.getString(R.string.network_unavailable_sync_message),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // Back online, the network is also given internet and validated capabilities, so checks
        // that read capabilities pass along with checks that read network info.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        val planId = "Document:ReadingPlan:0f2a9c1e5b7d4e3f8a6b2c1d0e9f8a7b"
        StandInServer.getStore().put("sync-1001-ReadingPlans", planId, ObjectMapper().readTree(
            """{"id": "$planId", "kind": "ReadingPlan", "title": "Gospels in a Month", "revision": 1}"""))
        val (plans, catalog) = CommonLogosServices.getReadingPlanManager() to CommonLogosServices.getLibraryCatalog()
        // The catalog does not know LEB before sync, so recognising it afterwards shows that sync
        // updated the catalog.
        assertEquals(false, catalog.isRecognizedResourceId("LLS:LEB"))
        mainScreenWith(AppFeature.SYNC_DATA)
        // Waits until both the catalog and the plans hold the new data, or until the deadline.
        settle { catalog.isRecognizedResourceId("LLS:LEB") && plans.readingPlans.containsKey(planId) }
        assertEquals(true to "Gospels in a Month", catalog.isRecognizedResourceId("LLS:LEB") to plans.readingPlans[planId]?.title)
    }

    @Test
    fun helpTogglesDeveloperToolsEveryTenthTapAndChecksForUpdates() {
        // The stable manifest serves the installed version code and the beta manifest serves that
        // code plus one.
        val installed = PackageManifest.tryCreate(app)!!.versionCode
        for ((channel, code) in listOf("stable" to installed, "beta" to installed + 1))
            StandInServer.getStore().put(UpdatesHandler.MANIFESTS, channel, ObjectMapper().readTree("""{"versionCode": $code}"""))
        val help = mainScreenWith(AppFeature.HELP)
        // The starting state is read rather than assumed, so the expectations below are relative
        // to it.
        val developerTools = DevelopmentToolsUtility.isEnabled(app)
        val version = help.findViewById<View>(R.id.version_group)
        // The drawer lists Developer Tools while they are on.
        fun tapped(times: Int) = repeat(times) { version.performClick() }.let { shadowOf(Looper.getMainLooper()).idle()
            val drawer = help.findViewById<ListView>(R.id.drawerList).adapter
            DevelopmentToolsUtility.isEnabled(app) to (0 until drawer.count).any { drawer.getItem(it) == AppFeature.DEVELOPER } }
        // Nine taps leave the state unchanged, the tenth flips it, and ten more flip it back. Each
        // expected pair is the state twice, once for the flag and once for the drawer entry.
        assertEquals(listOf(developerTools, !developerTools, developerTools).map { it to it }, listOf(tapped(9), tapped(1), tapped(10)))
        // Same build on the saved channel: a checkmark; a newer one: the download badge; no manifest: no icon.
        val (status, channel) = help.findViewById<ImageView>(R.id.update_status) to help.findViewById<EditText>(R.id.update_channel)
        // The check ends after the screen opens, so the test waits until the icon is shown.
        settle { status.visibility == View.VISIBLE }
        assertEquals(R.drawable.checkmark, shadowOf(status.drawable).createdFromResId)
        // The entered text is trimmed and lower-cased: " Beta " is saved as beta in the autoUpdate
        // preferences.
        channel.setText(" Beta ")
        settle { status.visibility == View.VISIBLE }
        assertEquals(R.drawable.ic_badge_downloaded to "beta", shadowOf(status.drawable).createdFromResId to
            app.getSharedPreferences("autoUpdate", 0).getString("updateChannel", null))
        // No manifest for nightly is put in the store.
        channel.setText("nightly")
        var failed = false // checks run in turn, so this one reports after the screen's
        // A separate check for nightly is created with a listener whose failure callback sets the
        // flag; the non-null assertion fails if create returns null.
        CheckForUpdatesTask.create(app, "nightly")!!.apply { setUpdatesListener(object : CheckForUpdatesTask.CheckForUpdatesListener {
            override fun onUpdateManifestLoaded(manifest: UpdateManifest, channel: String, updatesAvailable: Boolean) {}
            override fun onUpdateCheckFailed() { failed = true } }) }.execute()
        settle { failed }
        // After a failed check the icon is hidden but still laid out (INVISIBLE), and the saved
        // channel stays beta, so a channel whose check fails is not stored.
        assertEquals(Triple(true, View.INVISIBLE, "beta"),
            Triple(failed, status.visibility, app.getSharedPreferences("autoUpdate", 0).getString("updateChannel", null)))
    }

    @Test
    fun visitedGuideIsRecordedAndListedInHistory() {
        // Builds a passage-guide history item whose section is named after the title and passes it
        // to updateHistory with the given history option, which decides whether the item is
        // recorded.
        fun visit(title: String, options: HistoryOptions) = GuidePanelUtility.updateHistory(
            GuidePanelHistoryItem(title, "section-$title", 1, NavigationSource.OTHER, ReadingPanelKind.PASSAGE_GUIDE, null, "bible.43.3.16"),
            ReadingPanelNavigationArguments(1, NavigationSource.OTHER, PaneLinkOptions.DO_NOT_LINK, options), true)
        // The excluded visit is made first, so the list below must show only the included one.
        visit("Kept out", HistoryOptions.EXCLUDE)
        visit("Passage Guide: John 3:16", HistoryOptions.INCLUDE)
        // Waits until the history manager holds an item before the list is opened.
        settle { LogosServices.getHistoryManager(app).historyItems.isNotEmpty() }
        val list = mainScreenWith(AppFeature.HISTORY).findViewById<ListView>(R.id.history_list)
        // Each row's view is built from the adapter without a recycled view, and its title text is
        // read.
        val titles = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.history_item_title).text.toString() }
        assertEquals(listOf("Passage Guide: John 3:16"), titles)

        // A resource entry tapped opens where it was read: the tab it was read in takes its position.
        assertTrue(OurAccountManager.getInstance().signIn("reader@example.com", "open-sesame"))
        val catalog = CommonLogosServices.getLibraryCatalog().apply { startUpdatingLibrary() }
        // The catalog must recognise LEB before a resource entry can open it.
        settle { !catalog.isUpdating && catalog.isRecognizedResourceId("LLS:LEB") }
        // A lambda, so each call reads the first section of the current workspace again instead of
        // holding an old instance.
        val section = { WorkspaceManager.getCurrentWorkspace().worksheets[0].sections[0] }
        // The entry names that section's id and a position in LEB; after it is submitted, the wait
        // below is for two items.
        LogosServices.getHistoryManager(app).submitHistoryItemAsync(ResourcePanelHistoryItem("John 1:14", section().id, 2, NavigationSource.OTHER, "LLS:LEB", "v1:43.1.14", false, null, null))
        settle { LogosServices.getHistoryManager(app).historyItems.size == 2 }
        val history = mainScreenWith(AppFeature.HISTORY).findViewById<ListView>(R.id.history_list)
        // Row 0 must be this resource entry, the newer of the two items, for the assertion below
        // to hold.
        history.performItemClick(null, 0, 0)
        // The tap is done when the section's saved Position matches the entry's position.
        settle { ParametersDictionary(section().settings)["Position"] == "v1:43.1.14" }
        assertEquals("LLS:LEB" to "v1:43.1.14", ParametersDictionary(section().settings).let { it["Id"] to it["Position"] })
    }
}
