/*
 * Loads verse-by-verse comparisons of the Bibles in a chosen collection from a remote comparison
 * service and passes them to a view, first as an initial batch and then as further batches when
 * the user reaches the top or bottom of the list. reloadComparisons reads the collection and sort
 * preference from the view and resolves the guide's reference. doLoadComparisons then orders the
 * resources, calls the service inside a coroutine of this scope, and hands converted items to the
 * view on the main dispatcher. Two flags act as per-direction locks, so a repeated request in a
 * busy direction is dropped. startVerse and endVerse record the loaded range that atTop and
 * atBottom extend.
 */
package com.solvolio.commonlogos.guides.textcomparison3.presenter

import android.util.Log

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.guides.ReferenceGuideKey
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.commonlogos.guides.textcomparison3.viewinterface.ITextComparison3View
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.android.ApplicationUtility

import com.lansavio.biblecomparisonapi.v1.client.HttpClientBibleComparison
import com.lansavio.biblecomparisonapi.v1.models.GetComparisonRequestDto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TextComparison3Presenter(val view: ITextComparison3View) : CoroutineScopeBase() {
    private val TAG = "TextComp3Presenter"
    /**
     * Load locks, set by checkDirectionAndLock and released by clearDirectionLock; a FIRST load
     * holds both.
     */
    private var loadingUp = false
    private var loadingDown = false

    /**
     * First and last references of the loaded items. They stay null until a load returns Bible
     * references, and atTop and atBottom do nothing while they are null.
     */
    private var startVerse: IBibleReference? = null
    private var endVerse: IBibleReference? = null

    internal val converter: DataItemConverter = DataItemConverter()

    private val libraryCatalog: LibraryCatalog = CommonLogosServices.getLibraryCatalog()
    private val dataTypeManager: IDataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())

    /**
     * Must be assigned before doLoadComparisons or getOrderedResourceInfos read it;
     * reloadComparisons assigns it on every reload, so collection changes take effect there.
     */
    lateinit var resourceIds: List<String>
    private var sortResourceIdsByTitle = true

    companion object
    {
        // Batch size for the initial load and the upper bound for each scroll load.
        private val DEFAULT_LOAD_COUNT = 10
    }

    fun reloadComparisons(guideKey: ReferenceGuideKey, loadDirection: LoadDirection) {
        launch(defaultErrorHandler) {
            resourceIds = view.getCollectionResourceIds()
            sortResourceIdsByTitle = view.sortResourceIdsByTitle()

            // The reference is round-tripped through its saved string. Only a Bible reference
            // leads to a load; anything else is logged and the view is left unchanged.
            val reference = dataTypeManager.tryLoadReference(guideKey.reference.saveToString())
            if (reference is IBibleReference) {
                doLoadComparisons(reference, loadDirection)
            }
            else {
                Log.w(TAG, "Not a bible reference")
            }
        }
    }

    private fun doLoadComparisons(reference: IBibleReference, loadDirection: LoadDirection, loadCount: Int = DEFAULT_LOAD_COUNT) {
        // An empty collection is reported to the user before any lock is taken.
        if (resourceIds.isEmpty()) {
            error(getString(R.string.text_comparison_no_bibles_in_collection), true)
            return
        }

        // A count of zero comes from atTop when no earlier verse exists, and it returns without
        // locking.
        if (loadCount == 0) {
            return
        }

        if (!checkDirectionAndLock(loadDirection)) {
            Log.i(TAG, "Duplicate request to load ignored")
            return
        }

        Log.d(TAG, "loadComparisons ref: ${reference.saveToString()} Dir: ${loadDirection}")

        launch(defaultErrorHandler)
        {
            // The catch releases the lock before rethrowing to defaultErrorHandler, so a failed
            // call does not block later loads in that direction.
            try {
            val resourceInfoList = getOrderedResourceInfos()
            // The first ordered resource is the one the comparison is made against; an empty
            // catalog result throws here and is handled by the catch.
            val referenceResourceId = resourceInfoList.first().resourceId
            view.resourceId = referenceResourceId
            // The ids are sent as one comma-separated string, for example "A,B,C".
            val resourceIdList = resourceInfoList.map { it.resourceId}.joinToString(separator = ",")

            val httpClient = HttpClientBibleComparison()
            val request = GetComparisonRequestDto(
                referenceResourceId,
                resourceIdList,
                reference.saveToString(),
                loadCount)
            val response = httpClient.compareBibles(request)

            // A null response is reported and the lock is released at once.
            if (response != null) {
                val comparisons = converter.convertResponseToCompareBlocks(response, resourceInfoList)

                // On success the lock is released only after the view is updated and the range is
                // recorded, so a scroll load cannot start from a stale startVerse or endVerse.
                launch(Dispatchers.Main)
                {
                    view.updateList(comparisons, loadDirection)
                    updateVerseRange(comparisons, loadDirection)
                    clearDirectionLock(loadDirection)
                }
            }
            else {
                error(getString(R.string.text_comparison_no_comparisons_returned_by_service), true)
                clearDirectionLock(loadDirection)
            }
            } catch (e: Exception) {
                clearDirectionLock(loadDirection)
                throw e
            }
        }
    }

    internal fun getOrderedResourceInfos(): List<IResourceInfo>
    {
        val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
        val referenceResourceId: String = keyLinkManager.preferredBibleResourceId

        val resourceInfos = libraryCatalog.getResourceInfosForResourceIds(
            resourceIds,
            ResourceFieldSet(
                ResourceField.RESOURCE_ID,
                ResourceField.REFERENCE_SUPERSETS,
                ResourceField.TITLE,
                ResourceField.ABBREVIATED_TITLE,
                ResourceField.CUSTOM_ABBREVIATED_TITLE,
                ResourceField.TYPE,
                ResourceField.LANGUAGES
            )
        )

        // false sorts before true, so the preferred Bible comes first and the rest follow by best
        // abbreviated title; for example, with preferred id B and titles A, B, C the order is B,
        // A, C.
        return if (sortResourceIdsByTitle) {
            // If we have a reference Preference, then pull that to start of the list
            resourceInfos.sortedWith(compareBy<IResourceInfo>({ it.resourceId != referenceResourceId },
                { IResourceInfoUtility.getBestAbbreviatedTitle(it) }))
        }
        else { // Manual sort: keep the IResourceInfo list in the same order as the ids in resourceIds

            // Each resource is ranked by the position of its id in resourceIds, so the catalog
            // result follows the collection's own order.
            resourceInfos.sortedWith(object : kotlin.Comparator<IResourceInfo> {
                override fun compare(o1: IResourceInfo, o2: IResourceInfo): Int {
                    return compareValues(resourceIds.indexOf(o1.resourceId),
                        resourceIds.indexOf(o2.resourceId))
                }
            })
        }
    }

    internal fun clearDirectionLock(loadDirection: LoadDirection) {
        when(loadDirection){
            LoadDirection.FIRST -> {
                loadingUp = false
                loadingDown = false
            }
            LoadDirection.UP -> loadingUp = false
            LoadDirection.DOWN -> loadingDown = false
        }
    }

    private fun checkDirectionAndLock(loadDirection: LoadDirection    ): Boolean {
        val available = when(loadDirection){
            // FIRST needs both directions free; UP or DOWN only needs its own flag.
            LoadDirection.FIRST -> !loadingUp && !loadingDown
            LoadDirection.UP -> !loadingUp
            LoadDirection.DOWN -> !loadingDown
        }

        if (available) {
            loadingUp = (loadDirection == LoadDirection.UP || loadDirection == LoadDirection.FIRST)
            loadingDown = (loadDirection == LoadDirection.DOWN || loadDirection == LoadDirection.FIRST)
        }

        return available
    }

    /**
     * Loads forward from the verse after endVerse, counting it and up to nine more that exist, so
     * at most DEFAULT_LOAD_COUNT verses are loaded. If only two verses follow endVerse, the walker
     * stops after one step and loadCount is 2. Once the walker finds no next verse, the remaining
     * loop turns add nothing.
     */
    fun atBottom() {
        endVerse?.let { verse ->
            verse.bibleReferenceAtNextVerse?.let { nextReference ->
                var loadCount = 1
                var nextVerseWalker: IBibleReference? = nextReference

                // Count the number of verses we can load at next verse to find out the loadCount
                for (i in 1 until DEFAULT_LOAD_COUNT) {
                    val n = nextVerseWalker?.bibleReferenceAtNextVerse
                    if (n != null)
                    {
                        nextVerseWalker = n
                        ++loadCount
                    }
                }

                doLoadComparisons(nextReference, LoadDirection.DOWN, loadCount)
            }
        }
    }

    /**
     * Walks back up to DEFAULT_LOAD_COUNT verses from startVerse and starts the request at the
     * earliest verse reached, so the batch covers the loadCount verses just before startVerse.
     * With three earlier verses, loadCount is 3. With none, the walker stays on startVerse,
     * loadCount is 0, and nothing is requested.
     */
    fun atTop() {
        startVerse?.let { verse ->

            var loadCount = 0
            var prevVerseWalker: IBibleReference? = verse

            // Count the number of verses we can load at previous verse to find out the loadCount
            for (i in 1..DEFAULT_LOAD_COUNT) {
                val p = prevVerseWalker?.bibleReferenceAtPreviousVerse
                if (p != null) {
                    prevVerseWalker = p
                    ++loadCount
                }
            }

            doLoadComparisons(prevVerseWalker!!, LoadDirection.UP, loadCount)
        }
    }

    internal fun updateVerseRange(comparisons: List<TextComparison3Item>, loadDirection: LoadDirection)
    {
        // An empty answer leaves the range as it was (first()/last() would throw before the lock is cleared).
        if (comparisons.isEmpty()) return
        // as? yields null for a non-Bible reference, which makes the matching scroll direction a
        // no-op.
        val firstReference = comparisons.first().reference as? IBibleReference
        val lastReference = comparisons.last().reference as? IBibleReference

        when (loadDirection) {
            LoadDirection.FIRST -> {
                startVerse = firstReference
                endVerse = lastReference
            }
            LoadDirection.UP -> startVerse = firstReference
            LoadDirection.DOWN -> endVerse = lastReference
        }
    }

    fun collectionSelected()
    {
        // Only asks the view to reload on the main dispatcher; the collection and sort order are
        // read again in reloadComparisons.
        launch(Dispatchers.Main)
        {
            view.reload()
        }
    }

    /**
     * Logs the reason and forwards it with showUser to the view on the main dispatcher, so it can
     * be called from any coroutine of this scope.
     */
    fun error(reason: String, showUser: Boolean) {
        Log.w(TAG, reason)

        launch(Dispatchers.Main)  {
            view.errorLoadingComparisons(reason, showUser)
        }
    }
}
