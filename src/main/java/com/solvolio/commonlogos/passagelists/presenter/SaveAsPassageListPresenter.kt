/*
 * Builds passage list items from search results or from Bible milestones in a reference range,
 * shows them in a bottom sheet, and saves them as a new passage list or adds them to an existing
 * one. Each flow runs its work in a coroutine on this presenter's scope and sends every view
 * update to the main dispatcher. The flows that show results or create a list first show the
 * progress bar through showProgressBar and hide it again at the end of each normal path.
 * saveResults looks up the preferred Bible id and hands off to saveGroupedPassageList, which opens
 * the new list in a worksheet section once it is created.
 */
package com.solvolio.commonlogos.passagelists.presenter

import android.util.Log
import com.lansavio.mobileapi.client.MobileApiClient
import com.lansavio.mobileapi.models.GetMilestonesInRangeRequestDto
import com.lansavio.passagelistsapi.models.PassageListItemDto
import com.lansavio.passagelistsapi.models.PassageListItemsGroupDto
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.passagelists.model.PassageListDao
import com.solvolio.commonlogos.passagelists.viewinterface.ISaveAsPassageListView
import com.solvolio.commonlogos.reading.ReadingPaneUtility
import com.solvolio.digitallibrary.search.ISearchService
import com.solvolio.digitallibrary.search.SaveAsPassageListResultsData
import com.solvolio.digitallibrary.search.SearchManager
import com.solvolio.digitallibrary.search.SearchResultsProvider
import com.solvolio.digitallibrary.search.SearchSettings
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.SpannableUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SaveAsPassageListPresenter(val view: ISaveAsPassageListView) : CoroutineScopeBase() {

    private val passageListDao: PassageListDao = PassageListDao()
    private var mobileApiClient: MobileApiClient = MobileApiClient()

    fun createPassageList(settings: SearchSettings) {
        showProgressBar(true)
        launch(defaultErrorHandler) {
            val searchService = SearchManager(ApplicationUtility.getApplicationContext()).getSearchService(settings, SearchResultsProvider.SearchResultType.NORMAL)
            // Stops early if the scope was cancelled while the search service was being built.
            if (!isActive) return@launch
            val workState = WorkState.NONE

            searchResultsToPassageList(searchService, settings, workState)?.let { resultsData ->
                if(resultsData.references.isNullOrEmpty().not()) {
                    resultsData.references?.map { PassageListItemDto(it) }?.also { references ->
                        launch(Dispatchers.Main) {
                            view.showBottomSheetDialog(references)
                            showProgressBar(false)
                        }

                    }
                } else {
                    Log.i(TAG, "No verses are returned.")
                    showProgressBar(false)
                }
            } ?: showProgressBar(false)
        }
    }

    fun createPassageListFromMilestones(request: GetMilestonesInRangeRequestDto) {
        showProgressBar(true)
        launch(defaultErrorHandler) {
            // Collects the milestones from every range into one list and keeps only raw references
            // that start with "bible". For example, ranges holding [bible.x, other.y] and
            // [bible.z] give [bible.x, bible.z]. A null response or null range list makes the
            // whole chain null.
            val milestones = mobileApiClient.getMilestonesInRange(request)?.milestoneRanges?.flatMap { it.milestones ?: emptyList() }?.filter { it.rawReference?.startsWith("bible") == true }?.map { it.rawReference }

            val references = milestones?.map { PassageListItemDto(it) }
            launch(Dispatchers.Main) {
                // A null list skips the dialog but still hides the progress bar, while an empty
                // list still opens the dialog.
                references?.let { view.showBottomSheetDialog(it) }
                showProgressBar(false)
            }
        }
    }

    /**
     * Appends the items to the given document's passage list off the main thread, then shows a
     * message on the main thread with the document title in bold.
     */
    fun onAddToPassageList(documentInfo: IDocumentInfo, references: List<PassageListItemDto>) {
        launch(defaultErrorHandler) {
            passageListDao.addPassageListItems(documentInfo.documentId, references)
            launch(Dispatchers.Main) {
                val message = getString(R.string.reference_scanner_passages_added, documentInfo.title)
                view.showMessageBar(SpannableUtility.boldInText(message, documentInfo.title))
            }
        }
    }

    /**
     * Puts all results into a single group with a null first argument and uses the preferred Bible
     * as the only resource id.
     */
    fun saveResults(title: String, results: List<PassageListItemDto>) {
        showProgressBar(true)
        launch(defaultErrorHandler) {
            val resourceId = getPreferredBibleId()
            saveGroupedPassageList(title, listOf(resourceId), listOf(PassageListItemsGroupDto(null, results)))
        }
    }

    fun saveGroupedPassageList(title: String, resourceIds: List<String>, items: List<PassageListItemsGroupDto>) {
        showProgressBar(true)
        launch {
            val result = passageListDao.createPassageList(title, resourceIds, items)

            // A missing passageList in the result means nothing is opened and only the progress
            // bar is hidden.
            if (result.passageList != null) {
                launch(Dispatchers.Main) {
                    // If the document manager is null, passageListInfo is null and is still passed
                    // on to build the document parameters.
                    val passageListInfo = CommonLogosServices.getDocumentManager()?.getDocumentInfo(result.passageList.id)
                    val documentParams = ReadingPaneUtility.generateDocumentParameters(passageListInfo).toString()
                    launch(Dispatchers.Main) {
                        CommonLogosServices.getWorkspaceManager().openWorksheetSection(documentParams)
                        showProgressBar(false)
                    }
                }

            } else {
                showProgressBar(false)
            }
        }
    }

    /**
     * Always posts to the main dispatcher, so callers can use it from background coroutines.
     */
    private fun showProgressBar(visible: Boolean) {
        launch(Dispatchers.Main) {
            view.progressBarVisible(visible)
        }
    }

    private suspend fun getPreferredBibleId(): String {
        val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
        return keyLinkManager.preferredBibleResourceId
    }

    /**
     * Returns null when the service does not support passage lists, so the caller can tell
     * "unsupported" apart from an empty result.
     */
    private suspend fun searchResultsToPassageList(searchService: ISearchService, settings: SearchSettings, workState: WorkState): SaveAsPassageListResultsData? {
        return if (searchService.supportsSearchPassageList().not())
            null
        else
            searchService.saveAsPassageList(settings, workState)
    }

    companion object {
        /**
         * Log tag built from the fully qualified class name.
         */
        private val TAG = SaveAsPassageListPresenter::class.java.name
    }
}
