/*
 * Runs LibraryCatalog against a local HttpServer that serves a JSON feed of resource records, then
 * queries what the update stored. A request with no since value gets four records and token 7. Any
 * later request gets a delta that deletes one record and gives another a new version. Each since
 * value received is logged, so the test can check that the catalog sends back the token. The
 * update helper blocks on a listener until the update ends. The server URL goes into default
 * shared preferences before the catalog is built.
 */
package com.solvolio.digitallibrary

import androidx.preference.PreferenceManager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress
import java.util.EnumSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The catalog filled from its feed (a small test server), then queried: type clause, subject adjusting, search text,
 * download states.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryCatalogTest {
    private lateinit var server: HttpServer
    /**
     * Holds every since value the server sees, in arrival order; null means the request had no
     * query string, so two updates leave [null, "7"].
     */
    private val sinceValues = mutableListOf<String?>()

    private val firstFeed = """{"token": 7, "records": [
        {"resourceId": "LLS:TESTBIBLE", "version": "2024-01-01T00:00:00Z", "type": "Bible", "title": "The Test Bible",
         "abbreviatedTitle": "TB", "authors": ["Smith, John"], "languages": ["en"],
         "subjects": ["Bible. N.T.--Commentaries.", "Bible--Versions."], "traits": ["audio-target:LLS:TESTAUDIO"],
         "referenceSupersets": ["bible.1-66"], "milestoneDataTypes": ["bible", "page"], "supportedPlatforms": ["Android"]},
        {"resourceId": "LLS:COMMENTARY", "version": "2024-01-01T00:00:00Z", "type": "BibleCommentary",
         "title": "A Commentary on Genesis", "authors": ["Doe, Jane"], "subjects": ["Bible. O.T. Genesis--Commentaries."],
         "milestoneDataTypes": ["bible"]},
        {"resourceId": "LLS:TESTAUDIO", "version": "2024-01-01T00:00:00Z", "type": "lbx.media", "title": "Test Bible Audio",
         "traits": ["audio-source:LLS:TESTAUDIO", "media-type:audio"]},
        {"resourceId": "LLS:LECTIONARY", "version": "2024-01-01T00:00:00Z", "type": "BibleLectionary", "title": "Lectionary",
         "userRating": 4}
    ]}"""

    /**
     * The delta deletes LLS:LECTIONARY and gives LLS:TESTBIBLE a later version, which later marks
     * the downloaded Bible as having a new version.
     */
    private val secondFeed = """{"token": 9, "records": [
        {"resourceId": "LLS:LECTIONARY", "deleted": true},
        {"resourceId": "LLS:TESTBIBLE", "version": "2024-06-01T00:00:00Z", "type": "Bible", "title": "The Test Bible",
         "subjects": ["Bible--Versions."], "milestoneDataTypes": ["bible"]}
    ]}"""

    @Before
    fun startServer() {
        // Port 0 lets the OS pick a free port; the chosen port is read back from server.address
        // when the URL is stored.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/library-catalog/v2/records") { exchange ->
            val since = exchange.requestURI.query?.substringAfter("since=")
            sinceValues.add(since)
            // Picking the body by whether since was sent lets one handler serve both the full feed
            // and the incremental one.
            val body = (if (since == null) firstFeed else secondFeed).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // The length sent is the byte count of the encoded body, not the string length, so
            // non-ASCII text would still be framed correctly.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // commit() writes synchronously, so the URL is already stored when the catalog is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("ServerBaseUrl", "http://127.0.0.1:${server.address.port}").commit()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    /**
     * Starts an update and waits up to 20 seconds for the first callback that is neither starting
     * nor progressing, then asserts success and returns that callback's progress. The listener is
     * removed afterwards, so a later call in the same test doesn't also fire this one.
     */
    private fun update(catalog: LibraryCatalog): LibraryCatalogUpdateProgress {
        val done = CountDownLatch(1)
        var result: Pair<LibraryCatalogUpdateState, LibraryCatalogUpdateProgress>? = null
        val listener = object : LibraryCatalogUpdateListener {
            override fun onLibraryCatalogUpdated(kind: LibraryCatalogUpdateState, progress: LibraryCatalogUpdateProgress) {
                // Starting and progressing callbacks can arrive many times; only the final state
                // releases the latch.
                if (kind != LibraryCatalogUpdateState.UPDATE_STARTING && kind != LibraryCatalogUpdateState.UPDATE_PROGRESSING) {
                    result = kind to progress
                    done.countDown()
                }
            }

            override fun onResourceInfoUpdated(resourceIds: MutableList<String>) {}
        }
        catalog.addLibraryCatalogUpdateListener(listener)
        catalog.startUpdatingLibrary()
        assertTrue("the update ends", done.await(20, TimeUnit.SECONDS))
        catalog.removeLibraryCatalogUpdateListener(listener)
        assertEquals(LibraryCatalogUpdateState.UPDATE_SUCCEEDED, result!!.first)
        assertFalse(catalog.isUpdating)
        return result!!.second
    }

    /**
     * Reads the matching records through ResourceInfoIterator, closed by use, and keeps only their
     * ids in the order the query yields them.
     */
    private fun resourceIds(catalog: LibraryCatalog, operation: LibraryCatalogSearchOperation): List<String> {
        val iterator = ResourceInfoIterator(catalog.getRecords(operation), operation.fields)
        return iterator.use { it.asSequence().map { info -> info.resourceId }.toList() }
    }

    @Test
    fun feedFillsTheCatalogAndItsQueriesAnswer() {
        val catalog = LibraryCatalog(RuntimeEnvironment.getApplication())
        assertFalse(catalog.needsUpgrade())

        // On the first load all four feed records count as updated, and the only request so far
        // carried no since value.
        assertEquals(4, update(catalog).updatedResources)
        assertEquals(4, catalog.getResourceCount())
        assertEquals(listOf<String?>(null), sinceValues)

        // type clause
        val bibles = LibraryCatalogSearchOperation.Builder().setTypes(CommonResourceType.BIBLE_TYPES)
            .setFields(ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TITLE)).build()
        assertEquals(listOf("LLS:TESTBIBLE"), resourceIds(catalog, bibles))
        // getTypeClause gives an SQL fragment spliced into this raw query; grouping by Type shows
        // it admits one record of each listed type and no others.
        val typeCounts = catalog.getValueCounts("SELECT Type, count(*) FROM Records WHERE " +
            LibraryCatalogSqlHelper().getTypeClause(listOf(CommonResourceType.Bible, CommonResourceType.BibleCommentary)) +
            " GROUP BY 1 ORDER BY 1")
        assertEquals(listOf(ValueCount("Bible", 1), ValueCount("BibleCommentary", 1)), typeCounts)
        // The audio filter matches only the record whose traits mark it as media.
        assertEquals(listOf("LLS:TESTAUDIO"), resourceIds(catalog, LibraryCatalogSearchOperation.Builder().setAudio(true).build()))

        // subjects are adjusted on the way in and kept tab-separated
        val subjects = catalog.getValueCounts("SELECT Subjects, count(*) FROM Records WHERE Subjects != '' GROUP BY 1 ORDER BY 1")
            .map { it.value }
        // Each record's subjects are joined with a tab. The stored strings show the adjustment:
        // "Bible. N.T." loses its period, and "Bible. O.T. Genesis" becomes "Bible O.T.--Genesis".
        assertEquals(listOf("Bible N.T.--Commentaries.\tBible--Versions.", "Bible O.T.--Genesis--Commentaries."), subjects)

        // search text and attribute filters; sorted by SortTitle ("The Test Bible" sorts as "Test Bible")
        fun search(filter: String) = resourceIds(catalog, LibraryCatalogSearchOperation.Builder().setFilter(filter)
            .setSortColumn("SortTitle").build())
        assertEquals(listOf("LLS:COMMENTARY"), search("genesis commentaries"))
        assertEquals(listOf("LLS:TESTBIBLE"), search("author:smith"))
        // An empty filter matches every record. With "The" ignored, the Bible sorts as "Test
        // Bible", just ahead of "Test Bible Audio", which it prefixes.
        assertEquals(listOf("LLS:COMMENTARY", "LLS:LECTIONARY", "LLS:TESTBIBLE", "LLS:TESTAUDIO"), search(""))
        assertEquals(listOf("LLS:TESTBIBLE", "LLS:TESTAUDIO"), search("test"))

        // record infos
        val bible = catalog.getResourceInfo("lls:testbible", ResourceFieldSet.ALL_FIELDS)!!
        // Lookups accept the id in any case, and normalizeResourceId maps the lowercase form back
        // to the stored one.
        assertEquals("LLS:TESTBIBLE", catalog.normalizeResourceId("lls:testbible"))
        assertEquals(listOf("Smith, John"), bible.authors)
        assertEquals("TB", IResourceInfoUtility.getBestAbbreviatedTitle(bible))
        assertTrue(IResourceInfoUtility.isBible(bible))
        assertEquals(1, bible.referenceSupersets.size)
        // hasBibleMilestones follows milestoneDataTypes: the Bible lists bible, and the audio
        // record lists none.
        assertTrue(catalog.hasBibleMilestones("LLS:TESTBIBLE"))
        assertFalse(catalog.hasBibleMilestones("LLS:TESTAUDIO"))
        val audioInfos = catalog.getAudioInfos(ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TRAITS))
        // The Bible's audio-target trait and the audio record's audio-source trait name the same
        // id, which pairs the two.
        assertEquals(IResourceInfoUtility.getAudioTargetId(audioInfos.first { it.resourceId == "LLS:TESTBIBLE" }),
            IResourceInfoUtility.getAudioSourceId(audioInfos.first { it.resourceId == "LLS:TESTAUDIO" }))
        assertEquals(listOf("Lectionary"), catalog.lectionaryResourceInfos.map { it.title })
        // Only the lectionary has a rating, so 4 is the single non-null UserRating.
        assertEquals(listOf(ValueCount("4", 1)),
            catalog.getValueCounts("SELECT UserRating, count(*) FROM Records WHERE UserRating IS NOT NULL GROUP BY 1"))

        // download state
        assertFalse(catalog.isResourceLocal("LLS:TESTBIBLE"))
        // Marking the download changes the catalog's state, and afterwards both isResourceLocal
        // and getDownloadedBibles see the Bible.
        assertTrue(catalog.trySetDownloadedResource("LLS:TESTBIBLE", DownloadReason.USER, true))
        assertTrue(catalog.isResourceLocal("LLS:TESTBIBLE"))
        val downloaded = ResourceInfoIterator(catalog.getDownloadedBibles(ResourceFieldSet.RESOURCE_ID), ResourceFieldSet.RESOURCE_ID)
        assertEquals(listOf("LLS:TESTBIBLE"), downloaded.use { it.asSequence().map { info -> info.resourceId }.toList() })

        // the next update asks from the token: one record removed, the local one has a new version
        assertEquals(2, update(catalog).updatedResources)
        // The second request sends back the token 7 from the first feed as since.
        assertEquals(listOf(null, "7"), sinceValues)
        // The deleted record is removed outright, leaving three, and its id stops being
        // recognized.
        assertEquals(3, catalog.getResourceCount())
        assertFalse(catalog.isRecognizedResourceId("LLS:LECTIONARY"))
        // The Bible was downloaded before its newer version arrived, so its state turns to
        // NEW_VERSION_AVAILABLE.
        assertEquals(DownloadState.NEW_VERSION_AVAILABLE,
            catalog.getResourceInfo("LLS:TESTBIBLE", ResourceFieldSet(ResourceField.DOWNLOAD_STATE))!!.downloadState)
        // A local Bible with a pending new version still belongs to the local set.
        val local = catalog.getResourceInfos(DownloadState.getLocalSet(), false, null, null, ResourceFieldSet.RESOURCE_ID)
        assertEquals(listOf("LLS:TESTBIBLE"), local.map { it.resourceId })
        // Ids in the given list that the catalog lacks, such as LLS:MISSING, are left out rather
        // than causing an error.
        assertEquals(listOf("LLS:TESTAUDIO", "LLS:TESTBIBLE"),
            catalog.getResourceInfos(EnumSet.allOf(DownloadState::class.java), true, null,
                listOf("LLS:TESTAUDIO", "LLS:MISSING", "LLS:TESTBIBLE"), ResourceFieldSet.RESOURCE_ID).map { it.resourceId })
    }
}
