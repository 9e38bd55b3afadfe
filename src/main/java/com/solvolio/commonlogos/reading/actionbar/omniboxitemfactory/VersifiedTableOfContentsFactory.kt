/*
 * Builds table-of-contents suggestions for the omnibox of a versified resource. prepare starts
 * background loading of the resource's parseable milestone data types and its verse map. getItems
 * waits for that work, reads the typed text as a Bible reference, and offers an entry for the
 * exact reference plus a book entry that drills down to one entry per chapter. Choosing an entry
 * asks the presenter to navigate within the resource that prepare stored. prepare or clear must
 * run before getItems, because getItems awaits dataPrepared.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import android.content.Context
import android.util.Log

import com.solvolio.architecture.CoroutineScopeContinuedBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.app.prependIfNotEmpty
import com.solvolio.commonlogos.reading.actionbar.OmniboxActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxDrillDownActionListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxHeaderListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem
import com.solvolio.commonlogos.reading.actionbar.OmniboxPresenter
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.DataTypeUtility
import com.solvolio.datatypes.IBibleDataType
import com.solvolio.datatypes.IBibleDataTypeFormatInfo
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataType
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.VerseMapChapterEntryData
import com.solvolio.digitallibrary.VerseMapData
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class VersifiedTableOfContentsFactory(
    val presenter: OmniboxPresenter,
    val context: Context,
    coroutineContext: CoroutineContext
) : CoroutineScopeContinuedBase(coroutineContext), IResourceOmniboxItemFactory {

    private lateinit var resourceInfo: IResourceInfo
    /**
     * Replaced on every prepare or clear call, and getItems awaits whichever value is current, so
     * a call made after clear yields no entries.
     */
    private lateinit var dataPrepared: Deferred<Boolean>
    private var verseMapData: VerseMapData? = null
    /**
     * Keeps only data types whose canParse is true, and their order matters because
     * getBibleReferenceIfInResource returns the first Bible reference found.
     */
    private var resourceMilestoneDataTypes = emptyList<IDataType>()

    override fun prepare(resourceInfo: IResourceInfo) {
        Log.d(TAG, "bible toc prepare")
        this.resourceInfo = resourceInfo
        // prepare returns at once; both fields are written inside this block, and getItems reads
        // them only after awaiting the result.
        dataPrepared = async{
            resourceMilestoneDataTypes = LogosServices.getLibraryCatalog()
                .getMilestoneDataTypes(resourceInfo.resourceId)
                .map { dataTypeManager.getDataType(it) }
                .filter { it.canParse() }
            verseMapData = getVerseMapData(resourceInfo.resourceId)
            true
        }
        Log.d(TAG, "bible toc end")
    }

    override fun clear() {
        // An already-false result makes getItems skip parsing without having to reset the stale
        // fields.
        dataPrepared = async{ false }
    }

    override suspend fun getItems(inputText: String): List<OmniboxListItem> {
        Log.d(TAG, "bible getitems start")
        val items = mutableListOf<OmniboxListItem>()
        if (dataPrepared.await()) {
            val reference = getBibleReferenceIfInResource(inputText)
            // When parsing found nothing, no start point is expected and the list stays empty.
            val startPoint = DataTypeUtility.getStartPoint(reference)
            if (startPoint != null) {
                val bibleBookNo = startPoint.book
                val bookLongTitle = bibleFormatInfo
                    .getBookFormatInfoForBookNumber(bibleBookNo)
                    ?.longTitle

                // A local copy lets the null check smart-cast it and gives the drill-down lambda a
                // fixed value to capture.
                val verseMapData = verseMapData
                if(verseMapData != null && bookLongTitle != null) {
                    items.add(
                        OmniboxDrillDownActionListItem(
                            bookLongTitle,
                            { navigateToBook(bibleBookNo) },
                            { getChapterOmniboxItems(bibleBookNo, verseMapData) })
                    )
                }

                val referenceRenderedString = startPoint.renderCurrentLocalePlainText()
                // If the start point renders as exactly the book title, the exact-reference entry
                // would duplicate the book entry, so it is left out. Otherwise it goes in at index
                // 0, ahead of the book entry.
                if(bookLongTitle != referenceRenderedString) {
                    items.add(
                        0,
                        OmniboxActionListItem(
                            referenceRenderedString,
                            action = { navigateToReference(startPoint) }
                        )
                    )
                }
            }
        }

        Log.d(TAG, "bible getitems end")
        val tocLabel = getString(R.string.omnibox_table_of_contents)
        return items.prependIfNotEmpty(OmniboxHeaderListItem(tocLabel))
    }

    /**
     * Runs only when the user drills into the book entry, so chapter items are built lazily from
     * the verse map captured at that time.
     */
    private fun getChapterOmniboxItems(bibleBookNo: Int, verseMapData: VerseMapData): List<OmniboxListItem> {
        val books = verseMapData.getBookFromCanonicalBookNo(bibleBookNo)
        val chapters = books?.chapters

        if(books != null && chapters != null) {
            // Each chapter label uses the chapter's number string unchanged, so chapters appear in
            // the verse map's order.
            val items = chapters.map {
                OmniboxActionListItem(
                    getString(R.string.omnibox_chapter, it.number),
                    action = { navigateToChapter(bibleBookNo, it) }
                )
            }

            // The book's own long title from the verse map heads the chapter list.
            return items.prependIfNotEmpty(OmniboxHeaderListItem(books.longTitle))
        }
        return emptyList()
    }

    private fun navigateToReference(reference: IDataTypeReference) {
        presenter.navigateToReference(resourceInfo.resourceId, reference)
    }

    private fun navigateToBook(bibleBookNo: Int) {
        val reference = bibleDataType.tryCreateReference(bibleDataType, bibleBookNo)
        presenter.navigateToReference(resourceInfo.resourceId, reference)
    }

    private fun navigateToChapter(bibleBookNo: Int, chapter: VerseMapChapterEntryData) {
        // Chapter numbers are stored as strings, and one that does not parse as an integer makes
        // this entry do nothing when chosen.
        chapter.number.toIntOrNull()?.let { chapterNo ->
            val reference = bibleDataType.tryCreateReference(bibleDataType, bibleBookNo, chapterNo)
            presenter.navigateToReference(resourceInfo.resourceId, reference)
        }
    }

    private fun getBibleReferenceIfInResource(inputText: String): IBibleReference? {
        // Tries each milestone data type in turn, and parse results that are not Bible references
        // are skipped rather than returned.
        for (dataType in resourceMilestoneDataTypes) {
            val currentLocaleFormatInfo = dataType.currentLocaleFormatInfo
            when(val reference = currentLocaleFormatInfo.parseReference(inputText)) {
                is IBibleReference -> {
                    Log.d(TAG, "Data type: $dataType parsed $reference")
                    return reference
                }
            }
        }
        return null
    }

    private fun getVerseMapData(resourceId: String): VerseMapData? {
        // If the resource cannot be opened, this returns null and getItems then omits the book
        // entry.
        return LogosServices.getOpenResourceHelper().openResource(resourceId, true)?.loadVerseMap(WorkState.NONE)
    }

    companion object {
        /**
         * Resolved once, when the class is first used, and shared by every instance;
         * bibleFormatInfo supplies the book long titles shown in getItems.
         */
        private val dataTypeManager: IDataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
        private val bibleDataType: IBibleDataType = CommonDataTypes.getInstance().bibleDataType
        private val bibleFormatInfo = bibleDataType.currentLocaleFormatInfo as IBibleDataTypeFormatInfo
        private const val TAG = "VersifiedTOCFactory"
    }
}
