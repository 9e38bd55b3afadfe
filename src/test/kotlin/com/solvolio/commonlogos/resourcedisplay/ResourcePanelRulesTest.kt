package com.solvolio.commonlogos.resourcedisplay

import android.content.Context
import com.lansavio.mobileapi.models.SearchHitDto
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.*
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.LocalLogosResource
import com.solvolio.digitallibrary.ResourcePosition
import com.solvolio.utility.WorkState
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URI

/** Rules of the reading panel that hold without the panel: titles, where a request opens, inline search ranges. */
@RunWith(RobolectricTestRunner::class)
class ResourcePanelRulesTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var bible: LocalLogosResource

    @Before
    fun openSampleBible() {
        val bundle = folder.newFolder("LLS_LEB")
        val file = File(bundle, "LLS_LEB").also { File("stubs/data/resources/leb.json").copyTo(it) }
        bible = LocalLogosResource("LLS:LEB", "2024-06-01T00:00:00Z", CommonResourceType.Bible, emptyList(),
            URI.create(file.absolutePath), bundle.absolutePath, false, "en")
    }

    @After fun close() = bible.close()

    private fun at(offset: Int) = SinaiLock.lock(bible.resourceId).use { bible.createPositionFromIndexedOffset(offset, WorkState.NONE)!! }

    @Test
    fun relativePositionTitlesComeFromTheVerseMap() = SinaiLock.lock(bible.resourceId).use {
        bible.getContentsPosition(WorkState.NONE) // the engine writes the verse map and index on load
        val verseMap = bible.loadVerseMap(WorkState.NONE)
        val index = bible.loadRelativePositionIndex(WorkState.NONE)
        val (john1, john3) = verseMap!!.getBookFromCanonicalBookNo(43)!!.chapters.map { it.relativePosition }
        fun title(relativePosition: Float) = RelativePositionUtility.findTitle(relativePosition, index, verseMap)

        // Genesis has one chapter and starts the resource; between books only the earlier book's last chapter is named.
        assertEquals("Genesis 1", title(0f))
        assertEquals("Genesis 1", title(john1 / 2))
        // The reference and subtitle of a place in that one chapter name it too.
        assertEquals("bible.1.1", RelativePositionUtility.findBibleReference(0f, verseMap)!!.saveToString())
        assertEquals("Chapter 1", RelativePositionUtility.findSubTitle(0f, index, verseMap, bible, "Chapter %s"))
        // At a chapter start no verse; inside, the verse is interpolated over the chapter's 51 verses (a quarter in: 12.75).
        assertEquals("John 1", title(john1))
        assertEquals("John 1:13", title(john1 + (john3 - john1) / 4))
        // Past the last chapter the interpolation overshoots, so the index (article) title is used.
        assertEquals("John 3", title(john3 + (1f - john3) / 2))
        assertNull(RelativePositionUtility.findTitle(0.5f, index, null))
    }

    @Test
    fun requestOpensTheFirstPlaceItNames() {
        val bibleType = CommonDataTypes.getInstance().bibleDataType
        val request = ResourcePanelNavigationRequest().apply {
            position = at(9530); reference = bibleType.tryCreateReference(bibleType, 43, 3, 16); headword = "Grace"
            savedPosition = "saved"; resourceOffset = 42; articleId = "JHN.3"
        }
        val contents = LoadedPositionResourceLocation(at(0))
        fun open() = ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(
            ReadingPanelNavigationArguments(1, NavigationSource.OTHER, PaneLinkOptions.DO_NOT_LINK, HistoryOptions.INCLUDE),
            request, ResourceLocationRequirement.OPTIONAL, contents, null)

        // Without a resource of its own the request shows its position's resource.
        assertSame(request.position, (open().location as LoadedPositionResourceLocation).position)
        assertEquals("LLS:LEB", open().requestedResourceId)
        request.position = null
        request.resource = bible
        assertEquals("bible.43.3.16", (open().location as ReferenceFeatureLocation).reference.saveToString())
        request.reference = null
        assertEquals("Grace", (open().location as HeadwordResourceLocation).headword)
        request.headword = null
        assertEquals("saved", (open().location as ResourcePositionResourceLocation).position)
        request.savedPosition = null
        assertEquals(42, (open().location as IndexedOffsetResourceLocation).indexedOffset)
        request.resourceOffset = null
        assertEquals("JHN.3", (open().location as ArticleResourceLocation).articleId)
        request.articleId = null
        assertSame(contents, open().location)
    }

    @Test
    fun inlineSearchKeepsContextRangesAndMatchRanges() {
        var current: ResourcePosition? = at(10000)
        val view = object : IInlineSearchView {
            override val context: Context = RuntimeEnvironment.getApplication()
            override val currentPosition get() = current
            override val headerFooterOptions: HeaderFooterOptions? = null
            override fun onShowPanelWorkIndicator(showWorking: Boolean, delayWorkingIndicator: Boolean) {}
            override fun showInlineSearch(totalHits: String, contextualizationKind: String, referenceRangeTitle: String?, navigationArguments: NavigateResourcePanelArguments) {}
            override fun showInlineSearchErrorNotification() {}; override fun setSubtitle(subtitle: String) {}
            override fun clearInlineSearch(navigationArguments: NavigateResourcePanelArguments) {}
        }
        val presenter = InlineSearchPresenter(view, ReadingPanelBackHistoryManager(view.context))
        val hits = listOf(
            SearchHitDto(offset = 9611, length = 3, contextOffset = 9530, contextLength = 100, termId = -2),
            SearchHitDto(offset = 9640, length = 5, contextOffset = 9530, contextLength = 100, termId = -3),
            SearchHitDto(offset = 9000, length = 4, termId = -2),
            SearchHitDto(contextOffset = 11217, contextLength = 144, header = "John 3:16"))

        val args = presenter.createNavArgsToDisplayInlineSearch(bible, hits)
        // One context range per distinct range (hits without one are dropped), a match only where offset, length and term are given.
        val ranges = args.inlineSearchDisplayData.contextualizedRanges
        assertEquals(listOf(9530 to 100, 11217 to 144), ranges.map { it.textRange.indexedOffset to it.textRange.indexedLength })
        assertEquals(listOf("", "John 3:16"), ranges.map { it.header })
        assertEquals(listOf(Triple(9611, 3, -2), Triple(9640, 5, -3)),
            args.inlineSearchMatches.map { Triple(it.range.indexedOffset, it.range.indexedLength, it.termId) })
        // The panel goes to the first range at or after the reader's place, else to the first range.
        assertEquals(11217, (args.location as LoadedPositionResourceLocation).position.indexedOffset)
        current = at(12000)
        assertEquals(9530, (presenter.createNavArgsToDisplayInlineSearch(bible, hits).location as LoadedPositionResourceLocation).position.indexedOffset)
        // Hits of which no range can be shown leave no place to go to.
        assertNull(presenter.createNavArgsToDisplayInlineSearch(bible, hits.subList(2, 3)).location)
    }
}
