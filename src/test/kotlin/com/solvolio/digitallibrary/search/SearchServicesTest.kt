/*
 * Exercises the online and offline search services and saved searches against a server started by
 * StandInServer. startServer runs before each test and writes the server URL into preferences. The
 * server is stopped once after the whole class. The data folder is a class rule, so it outlives
 * each test. Searches take a SearchSettings built by settings(). The offline test first updates
 * the catalog and installs the sample Bible, because offline search reaches only downloaded
 * resources. It then checks how the which-resources picker trims groups for offline use.
 */
package com.solvolio.digitallibrary.search

import androidx.preference.PreferenceManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.search.SavedSearchTerm
import com.solvolio.commonlogos.search.SavedSearches
import com.solvolio.commonlogos.search.whichresources.Constants
import com.solvolio.commonlogos.search.whichresources.WhichResourcesGroup
import com.solvolio.commonlogos.search.whichresources.WhichResourcesGroupFilter
import com.solvolio.commonlogos.search.whichresources.WhichResourcesSearchFilterItem
import com.solvolio.digitallibrary.DownloadReason
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceManager
import com.solvolio.standin.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Online search against the stand-in's /library/search, offline search over the installed sample Bible, saved searches. */
@RunWith(RobolectricTestRunner::class)
class SearchServicesTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun startServer() {
        // The folder comes from the class rule, so the server and every test share one data folder
        // that lasts until the class ends.
        System.setProperty("standin.data", data.root.absolutePath)
        // One server for the class: the library API base URL is read once (ServiceBase.LIBAPI_URL_BASE).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("ServerBaseUrl", StandInServer.start(0)).commit()
    }

    /**
     * type defaults to BASIC, which the all-resources and two-resource searches rely on.
     */
    private fun settings(query: String, filter: SearchFilterItem, type: SearchType = SearchType.BASIC) =
        SearchSettings().apply { searchQuery = query; searchFilter = filter; searchType = type }

    @Test
    fun onlineSearchCountsHitsAndNarrowsToTheChosenResources() = runBlocking {
        val service = OnlineSearchService()
        // Across all resources the server finds 9 hits for "beginning".
        val all = service.search(settings("beginning", Constants.ALL_RESOURCES_FILTER), false, 0, 20, null)
        assertEquals(9, all!!.results.size)

        val bible = SearchFilterItemUtility.createFromResourceId("LLS:LEB", "LEB", SearchType.BIBLE)
        val inBible = service.search(settings("beginning", bible, SearchType.BIBLE), false, 0, 20, null)
        // Narrowing to LLS:LEB with the BIBLE type returns verse titles, and the result echoes
        // back the filter it ran with.
        assertEquals(listOf("Genesis 1:1", "John 1:1", "John 1:2"), inBible!!.results.map { it.title })
        assertTrue(inBible.results.all { it.resourceId == "LLS:LEB" })
        assertEquals(bible, inBible.filter)

        // A typed reference is sent marked up and finds the verse itself.
        val reference = service.search(settings("John 3:16", bible, SearchType.BIBLE), false, 0, 20, null)
        assertEquals(listOf("John 3:16"), reference!!.results.map { it.title })
        assertTrue(reference.results[0].preview.contains("God so loved the world"))

        // A request the server refuses is a failure (null), not an empty search.
        val refused = settings("beginning", bible, SearchType.BIBLE).apply { referenceRangeURL = "bible.Genesis" }
        assertNull(service.search(refused, false, 0, 20, null))
    }

    @Test
    fun offlineSearchReachesOnlyDownloadedResourcesAndPagesByLastResult() = runBlocking {
        installSampleBible()
        val service = OfflineSearchService()
        // The filter names two ids, but only LLS:LEB gets installed, so every hit must come from
        // it.
        val filter = SearchFilterItem("Two", "resources", "LLS:COMMENTARY,LLS:LEB", SearchType.BASIC)

        val first = service.search(settings("beginning", filter), false, 0, 2, null)!!
        assertEquals(2, first.results.size)
        assertTrue(first.results.all { it.resourceId == "LLS:LEB" })
        assertTrue(first.results[0].preview.contains("In the "))

        // searchNext continues after the last result of the previous page. With a page size of 2,
        // one more hit remains, and it lies further into the text than the first page's last.
        val next = service.searchNext(settings("beginning", filter), false, first.results.last(), 2, null)!!
        assertEquals(1, next.results.size)
        assertTrue(next.results[0].startPosition.indexedOffset > first.results[1].startPosition.indexedOffset)
        // Closing releases what the offline service opened for the resource.
        service.close()

        // Offline, the picker keeps only downloaded ids of a list and drops lists with none and Factbook.
        val group = WhichResourcesGroup("Type", listOf(filter, SearchFilterItem("C", "resources", "LLS:COMMENTARY", SearchType.BASIC),
            Constants.FACTBOOK_FILTER, Constants.ALL_RESOURCES_FILTER).map { WhichResourcesSearchFilterItem(it) })
        // Of the four lists, the two-id list keeps only LLS:LEB. The commentary list is dropped
        // because none of its ids is downloaded. Factbook is dropped too. All-resources stays,
        // with an empty param value.
        val trimmed = WhichResourcesGroupFilter().filterOfflineResources(listOf(group)).single().items
            .map { (it as WhichResourcesSearchFilterItem).searchFilterItem }
        assertEquals(listOf("LLS:LEB", ""), trimmed.map { it.paramValue })
        assertEquals(listOf("Two", Constants.ALL_RESOURCES_FILTER.label), trimmed.map { it.label })
    }

    @Test
    fun savedSearchesAreKeptNewestFirstWithoutDuplicates() {
        val saved = SavedSearches.getInstance()
        val john = SavedSearchTerm("love", SearchFilterItemUtility.createFromResourceId("LLS:LEB", "LEB", SearchType.BIBLE), SearchType.BIBLE, "John")
        val all = SavedSearchTerm("light", Constants.ALL_RESOURCES_FILTER, SearchType.BASIC, null)
        saved.add(john)
        saved.add(all)
        // Re-adding john moves it to the front instead of adding a second copy, so newest-first
        // gives [john, all].
        saved.add(john)

        assertEquals(listOf(john, all), saved.searches)
        // Adding a search stamps lastSearchTime, so it is positive afterwards.
        assertTrue(saved.lastSearchTime > 0)
        saved.clear()
        assertEquals(emptyList<SavedSearchTerm>(), saved.searches)
    }

    /**
     * Polls isUpdating for up to 20 seconds, then installs the JSON file under the version the
     * catalog reports and marks it downloaded, so offline search and the picker treat LLS:LEB as
     * local.
     */
    private fun installSampleBible() {
        val catalog = CommonLogosServices.getLibraryCatalog()
        catalog.startUpdatingLibrary()
        val deadline = System.currentTimeMillis() + 20_000
        while (catalog.isUpdating && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val version = catalog.getResourceInfo("LLS:LEB", ResourceFieldSet(ResourceField.VERSION))!!.version
        val downloads = folder.newFolder("download")
        File("stubs/data/resources/leb.json").copyTo(File(downloads, "LLS_LEB.lbsevp"))
        assertTrue(ResourceManager.getInstance().installLocalResource("LLS:LEB", version, File(downloads, "LLS_LEB.lbsevp"), downloads))
        assertTrue(catalog.trySetDownloadedResource("LLS:LEB", DownloadReason.USER, true))
    }

    companion object {
        /**
         * A class rule is created once before the first test and deleted after the last.
         */
        @ClassRule @JvmField val data = TemporaryFolder()

        /**
         * Runs once after all tests: stops the server and clears the property that startServer
         * set.
         */
        @AfterClass @JvmStatic fun stopServer() {
            StandInServer.stop()
            System.clearProperty("standin.data")
        }
    }
}
