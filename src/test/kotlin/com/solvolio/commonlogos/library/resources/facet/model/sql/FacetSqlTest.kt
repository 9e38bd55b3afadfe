/*
 * Checks each facet SQL class's counts and term filters against a catalog built from four sample
 * JSON files (A, B, C and D). startServer writes these files before each test, and the catalog
 * reads them from the server when it updates. ids runs a catalog search with the given facet
 * clauses, sorted by resource ID, so expected lists are in ID order. counts builds ValueCount
 * lists to compare with getFacetCounts, and context builds the FacetContext whose search text,
 * types, audio flag and applied terms narrow each count. Later the test marks two downloads,
 * rewrites D with a new version and updates again, to exercise download state and the added and
 * updated date facets.
 */
package com.solvolio.commonlogos.library.resources.facet.model.sql

import androidx.preference.PreferenceManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.facetcategory.FacetCategoryType
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.DownloadReason
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.LibraryCatalogSearchOperation
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfoIterator
import com.solvolio.digitallibrary.ValueCount
import com.solvolio.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit

/** Each facet's counts and term filters on a small catalog, filled from the stand-in's feed of its own sample files. */
@RunWith(RobolectricTestRunner::class)
class FacetSqlTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * A getter, so each use returns the catalog from CommonLogosServices.
     */
    private val catalog get() = CommonLogosServices.getLibraryCatalog()
    /**
     * Truncated to whole seconds, so the version text written by Instant.toString has no fraction.
     * JUnit makes a new instance for each test, so now is taken once per test.
     */
    private val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
    private lateinit var resources: File
    /**
     * D's fields are kept in a value so D can be rewritten later with only its version changed.
     */
    private val sampleD = """"type": "Monograph", "authors": ["Smith, Johnny"], "subjects": ["Theology--Doctrine."], "userRating": 3"""

    /**
     * Writes name.json with resource ID "LLS:" plus name, a title equal to name, the version as
     * ISO text, then the given fields.
     */
    private fun sample(name: String, version: Instant, fields: String) = File(resources, "$name.json").writeText(
        """{"resourceId": "LLS:$name", "version": "$version", "title": "$name", $fields}""")

    @Before
    fun startServer() {
        resources = File(folder.newFolder("sample"), "resources").apply { mkdirs() }
        System.setProperty("standin.sample", resources.parent)
        System.setProperty("standin.data", folder.newFolder("data").absolutePath)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("ServerBaseUrl", StandInServer.start(0)).commit()
        // Far enough in the past that B and C fall outside every date window checked (today, 7, 14
        // and 30 days).
        val old = Instant.parse("2020-01-01T00:00:00Z")
        // A carries three authors, two languages, two subjects, two tags and rating 5, so it
        // appears in many facets at once.
        sample("A", now, """"type": "BibleCommentary", "authors": ["Adams, Ann", "Smith, John", "Doe, Jane"],
            "publishers": ["Press One"], "languages": ["en", "de"], "series": "Series X", "userRating": 5,
            "subjects": ["Bible. N.T. John--Commentaries.", "Theology--History."], "userTags": ["read later", "greek"]""")
        // B's trait points at LLS:C as its audio target, and C's traits mark it as an audio source
        // and audio media.
        sample("B", old, """"type": "Bible", "authors": ["Smith, John"], "publishers": ["Press One", "Press Two"],
            "languages": ["en"], "series": "Series X", "subjects": ["Bible--Versions."], "traits": ["audio-target:LLS:C"],
            "userRating": 3, "userTags": ["greek"]""")
        sample("C", old, """"type": "lbx.media", "traits": ["audio-source:LLS:C", "media-type:audio"]""")
        sample("D", now - Duration.ofDays(10), sampleD)
    }

    @After
    fun stopServer() {
        StandInServer.stop()
        System.clearProperty("standin.sample")
        System.clearProperty("standin.data")
    }

    /**
     * The do-while sleeps 50 ms before the first check of isUpdating, then polls for up to 20
     * seconds without idling the looper. It asserts that the update ended.
     */
    private fun update() {
        catalog.startUpdatingLibrary()
        val deadline = System.currentTimeMillis() + 20_000
        do Thread.sleep(50) while (catalog.isUpdating && System.currentTimeMillis() < deadline)
        assertFalse(catalog.isUpdating)
    }

    /** The library list query with the given facet clauses, as the books tab runs it. */
    private fun ids(facetClauses: String): List<String> {
        val operation = LibraryCatalogSearchOperation.Builder().setFacetClauses(facetClauses)
            .setFields(ResourceFieldSet.RESOURCE_ID).setSortColumn("ResourceId").build()
        return ResourceInfoIterator(catalog.getRecords(operation), operation.fields).use { it.asSequence().map { i -> i.resourceId }.toList() }
    }

    /**
     * Turns one term ID into its filter's where clause and runs it.
     */
    private fun ids(facet: IFacetSql, termId: String) = ids(facet.getResourceFilterForTermId(termId).where)
    private fun context(filter: String = "", types: List<CommonResourceType> = listOf(), audio: Boolean = false,
                        applied: List<FacetTerm> = listOf()) = FacetContext(filter, types, audio, "", applied)
    private fun counts(vararg pairs: Pair<String, Int>) = pairs.map { ValueCount(it.first, it.second) }

    @Test
    fun facetsCountAndFilterTheCatalog() {
        update()
        val all = context()

        // multi-value columns are split into their values; a value matches only whole entries
        val authors = AuthorFacetSql()
        // "Smith, John" is in A and B, giving 2. "Smith, Johnny" is only in D, and the ID list for
        // "Smith, John" leaves D out: only whole entries match.
        assertEquals(counts("Smith, John" to 2, "Adams, Ann" to 1, "Doe, Jane" to 1, "Smith, Johnny" to 1), authors.getFacetCounts(all))
        assertEquals(listOf("LLS:A", "LLS:B"), ids(authors, "Smith, John"))
        assertEquals(listOf("LLS:A"), ids(authors, "Adams, Ann"))
        assertEquals(listOf("LLS:A"), ids(authors, "Doe, Jane"))
        assertEquals(counts("Press One" to 2, "Press Two" to 1), PublisherFacetSql().getFacetCounts(all))
        assertEquals(counts("en" to 2, "de" to 1), LanguageFacetSql().getFacetCounts(all))
        assertEquals(counts("greek" to 2, "read later" to 1), UserTagsFacetSql().getFacetCounts(all))
        assertEquals(counts("Series X" to 2), SeriesFacetSql().getFacetCounts(all))
        assertEquals(setOf("Bible", "BibleCommentary", "lbx.media", "Monograph"),
            ResourceTypeFacetSql().getFacetCounts(all).map { it.value }.toSet())
        // A is rated 5, B and D are rated 3, and C has no rating, so it is not counted.
        assertEquals(counts("5" to 1, "3" to 2), UserRatingFacetSql().getFacetCounts(all))
        assertEquals(listOf("LLS:B", "LLS:D"), ids(UserRatingFacetSql(), "3"))

        // subjects: children of a parent level, and a term matches itself and everything below it
        val subjects = SubjectFacetSql()
        // The empty parent gives the top levels: Theology from A and D, "Bible N.T." from A and
        // "Bible" from B.
        assertEquals(counts("Theology" to 2, "Bible N.T." to 1, "Bible" to 1).toSet(), subjects.getFacetCounts(all, "").toSet())
        // The second argument is the parent path; children come back as full paths under it.
        assertEquals(setOf("Theology--History", "Theology--Doctrine"), subjects.getFacetCounts(all, "Theology").map { it.value }.toSet())
        assertEquals(counts("Bible N.T.--John" to 1), subjects.getFacetCounts(all, "Bible N.T."))
        assertEquals(listOf("LLS:A", "LLS:D"), ids(subjects.getResourceFilterForTermId("Theology").where))
        assertEquals(listOf("LLS:B"), ids(subjects.getResourceFilterForTermId("Bible").where)) // not "Bible N.T."

        // audio media, and the resources an audio source reads along with
        val audio = AudioFacetSql()
        // One audio media item (C) and one resource (B) that C's audio targets.
        assertEquals(counts("audio" to 1, "resource" to 1).toSet(), audio.getFacetCounts(all).toSet())
        assertEquals(listOf("LLS:C"), ids(audio, "audio"))
        assertEquals(listOf("LLS:B"), ids(audio, "resource"))

        // the licence stand-in refuses every licence, so nothing is about to expire: all are permanent
        val license = LicenseFacetSql()
        // All four resources count as permanent.
        assertEquals(counts("permanent" to 4), license.getFacetCounts(all))
        assertEquals(listOf<String>(), ids(license, "temporary"))

        // the other filters narrow each count: search text, types, audio only, applied terms
        assertEquals(counts("Monograph" to 1), ResourceTypeFacetSql().getFacetCounts(context(filter = "author:johnny")))
        // Limiting types to Bible leaves B, which has both publishers.
        assertEquals(counts("Press One" to 1, "Press Two" to 1), PublisherFacetSql().getFacetCounts(context(types = listOf(CommonResourceType.Bible))))
        // Audio only leaves C.
        assertEquals(counts("lbx.media" to 1), ResourceTypeFacetSql().getFacetCounts(context(audio = true)))
        val doe = FacetTerm(FacetCategoryType.AUTHOR, "Doe, Jane", "Doe, Jane", authors.getResourceFilterForTermId("Doe, Jane"))
        // Applying "Doe, Jane" leaves A, whose one publisher is Press One.
        assertEquals(counts("Press One" to 1), PublisherFacetSql().getFacetCounts(context(applied = listOf(doe))))
        val rated3 = FacetTerm(FacetCategoryType.USER_RATING, "3", "3", UserRatingFacetSql().getResourceFilterForTermId("3"))
        val smith = FacetTerm(FacetCategoryType.AUTHOR, "Smith, John", "Smith, John", authors.getResourceFilterForTermId("Smith, John"))
        // Rating 3 gives B and D, and "Smith, John" gives A and B. Combined they give only B, so
        // terms from different categories must all match.
        assertEquals(listOf("LLS:B"), ids(combineTermClauses(listOf(rated3, smith))))

        // downloaded: local and new-version-available count as downloaded
        val downloaded = DownloadedFacetSql()
        // Before any download, all four are counted under "0".
        assertEquals(counts("0" to 4), downloaded.getFacetCounts(all))
        catalog.trySetDownloadedResource("LLS:B", DownloadReason.USER, true)
        catalog.trySetDownloadedResource("LLS:D", DownloadReason.USER, true)
        // D gets a new version today: updated now, still added ten days ago, and its download is out of date
        sample("D", now, sampleD)
        update()
        assertEquals(DownloadState.NEW_VERSION_AVAILABLE,
            catalog.getResourceInfo("LLS:D", ResourceFieldSet(ResourceField.DOWNLOAD_STATE))!!.downloadState)
        // B (local) and D (new version available) both count under "1".
        assertEquals(counts("0" to 2, "1" to 2).toSet(), downloaded.getFacetCounts(all).toSet())
        assertEquals(listOf("LLS:B", "LLS:D"), ids(downloaded, "1"))

        val added = ResourceAddedFacetSql()
        // Windows are cumulative. A (added now) falls in all four windows and D (added ten days
        // ago) falls in 14 and 30 days. That gives today 1, 7days 1, 14days 2, 30days 2.
        assertEquals(counts("today" to 1, "7days" to 1, "14days" to 2, "30days" to 2), added.getFacetCounts(all))
        assertEquals(listOf("LLS:A", "LLS:D"), ids(added, "14days"))
        val updated = ResourceUpdatedFacetSql()
        // After D's rewrite, both A and D were updated now, so every window counts 2.
        assertEquals(counts("today" to 2, "7days" to 2, "14days" to 2, "30days" to 2), updated.getFacetCounts(all))
        assertEquals(listOf("LLS:A", "LLS:D"), ids(updated, "today"))
    }
}
