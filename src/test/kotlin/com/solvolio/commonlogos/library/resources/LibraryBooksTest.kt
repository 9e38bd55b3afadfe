package com.solvolio.commonlogos.library.resources

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.ResourceDownloadService
import com.solvolio.commonlogos.library.resources.presenter.DownloadsStatus
import com.solvolio.commonlogos.library.resources.presenter.ICancelDownloadStatusView
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.commonlogos.library.resources.view.DownloadProgressManager
import com.solvolio.commonlogos.library.resources.view.LibraryResourceListFragment
import com.solvolio.commonlogos.library.resources.view.LibrarySort
import com.solvolio.commonlogos.library.resources.view.SORT_COLUMN
import com.solvolio.commonlogos.library.resources.view.SortListener
import com.solvolio.digitallibrary.DownloadReason
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.LibraryCatalogSearchOperation
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfoIterator
import com.solvolio.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The books tab's sort orders over the catalog, and downloads with their progress (the stand-in serves no resource files). */
@RunWith(RobolectricTestRunner::class)
class LibraryBooksTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        System.setProperty("standin.data", folder.newFolder("data").absolutePath)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ServerBaseUrl", StandInServer.start(0)).commit()
    }

    @After
    fun stopServer() {
        StandInServer.stop()
        System.clearProperty("standin.sample")
        System.clearProperty("standin.data")
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what, done())
    }

    private fun update(catalog: LibraryCatalog) = catalog.apply { startUpdatingLibrary(); waitFor("updated") { !isUpdating } }

    @Test
    fun sortOrdersOrderTheBooks() {
        val resources = File(folder.newFolder("sample"), "resources").apply { mkdirs() }
        System.setProperty("standin.sample", resources.parent)
        for ((id, fields) in listOf("B" to """"title": "The Banana Book"""", "A" to """"title": "Apple Notes", "userRating": 5""",
                "M" to """"title": "Mango", "userRating": 2""")) {
            File(resources, "$id.json").writeText("""{"resourceId": "LLS:$id", "version": "2024-01-01T00:00:00Z", "type": "Monograph", $fields}""")
        }
        val catalog = update(LibraryCatalog(app))
        // the catalog orders the books tab passes for the sort's index
        val sortValues = LibraryResourceListFragment::class.java.getDeclaredField("SORT_COLUMN_VALUES").apply { isAccessible = true }.get(null) as Array<*>
        var changes = 0
        val listener = object : SortListener { override fun sortChanged() { changes++ } }
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        val sort = LibrarySort(prefs, listener)
        fun books(): List<String> {
            val operation = LibraryCatalogSearchOperation.Builder().setFields(ResourceFieldSet.RESOURCE_ID)
                .setSortColumn(sortValues[sort.sortColumnIndex] as String).build()
            return ResourceInfoIterator(catalog.getRecords(operation), operation.fields).use { it.asSequence().map { i -> i.resourceId }.toList() }
        }

        // by title, a leading article left out
        assertEquals(SORT_COLUMN.title, sort.sortColumn)
        assertEquals(listOf("LLS:A", "LLS:B", "LLS:M"), books())
        // by rating, highest first and unrated last; picking the current order again changes nothing
        sort.actions[1].action()
        sort.actions[1].action()
        assertEquals(1, changes)
        assertEquals(listOf("LLS:A", "LLS:M", "LLS:B"), books())
        // by recent use, never used last
        catalog.trySetLastUse("LLS:M", 1_000)
        catalog.trySetLastUse("LLS:B", 2_000)
        sort.actions[2].action()
        assertEquals(listOf("LLS:B", "LLS:M", "LLS:A"), books())
        // the choice is kept for the next time the library opens
        assertEquals(SORT_COLUMN.recent, LibrarySort(prefs, listener).sortColumn)
    }

    @Test
    fun downloadsCountTheirProgressAndEndInTheCatalog() {
        val catalog = update(CommonLogosServices.getLibraryCatalog())
        catalog.trySetDownloadedResource("LLS:DICTIONARY", DownloadReason.USER, true)
        val statuses = mutableListOf<DownloadsStatus>()
        val presenter = ResourceDownloadPresenter(object : ICancelDownloadStatusView {
            override fun updateCancelDownloadStatus(status: DownloadsStatus) { statuses.add(status) }
            override fun setPresenter(resourceDownloadPresenter: ResourceDownloadPresenter) {}
        })
        val infos = catalog.getResourceInfos(null, true, null, listOf("LLS:LEB", "LLS:COMMENTARY", "LLS:DICTIONARY"),
            LibraryResourceListFragment.RESOURCE_FIELDS)

        // only the two not yet downloaded are started; each ends installed (the stand-in serves the resource file)
        presenter.download(infos)
        waitFor("the downloads end") { statuses.size >= 4 }
        assertEquals(listOf(DownloadsStatus(false, 0, 0), DownloadsStatus(true, 2, 0), DownloadsStatus(true, 2, 1),
            DownloadsStatus(false, 0, 0)), statuses)
        assertTrue(catalog.isResourceLocal("LLS:LEB") && catalog.isResourceLocal("LLS:COMMENTARY"))

        // removing a downloaded book leaves it remote
        presenter.remove(infos.filter { it.resourceId == "LLS:DICTIONARY" })
        waitFor("the book is removed") { !catalog.isResourceLocal("LLS:DICTIONARY") }
    }

    @Test
    fun rowProgressKeepsComingAfterPauseAndResume() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = DownloadProgressManager(activity)
        val progress = mutableListOf<Pair<String, Float>>()
        manager.registerResourceProgressReceiver { id, value -> progress.add(id to value) }
        manager.startMonitoring()
        manager.stopMonitoring()
        manager.startMonitoring()
        for (value in listOf(0.25f, 0f, 1.5f)) {
            activity.sendBroadcast(Intent(ResourceDownloadService.getProgressAction()).setPackage(activity.packageName)
                .putExtra("ResourceId", "LLS:LEB").putExtra("progress", value))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // scaled to the progress circle's 10000; out-of-range values are dropped
        assertEquals(listOf("LLS:LEB" to 2500f), progress)
    }
}
