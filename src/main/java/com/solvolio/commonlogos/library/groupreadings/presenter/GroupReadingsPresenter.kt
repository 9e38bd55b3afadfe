/*
 * Loads paged, searchable lists of shared group reading plans and lets the user join one.
 * loadGroupReadings fetches one batch of BATCH_SIZE rows on a background coroutine, turns each row
 * into a GroupReadingInfo carrying paging hints from getBatchInfo, and posts the results to the
 * view on the main dispatcher. Tapping an item runs confirmConnectToGroupReading, which either
 * reports the plan as already joined or asks the view to confirm. connectToGroupReading performs
 * the join: it connects on the server, syncs reading plans with retries, and reports success or an
 * error. The DAO and reading plan manager live in the companion object, so every presenter
 * instance shares them.
 */
package com.solvolio.commonlogos.library.groupreadings.presenter

import android.util.Log
import com.lansavio.documentsharingapi.models.DocumentDto
import com.lansavio.documentsharingapi.models.SortOrder
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.library.groupreadings.model.DocumentSharingDao
import com.solvolio.commonlogos.library.groupreadings.model.GroupReadingInfo
import com.solvolio.commonlogos.library.groupreadings.viewinterface.IGroupReadingsView
import com.solvolio.commonlogos.prayers.model.UserManager
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.utility.DateUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GroupReadingsPresenter(val view: IGroupReadingsView) : CoroutineScopeBase() {

    fun loadGroupReadings(searchFilter: String, sortOrder: SortOrder, offset: Int = 0) {
        showProgressBar(true)

        launch(defaultErrorHandler) {
            // Query the Group Readings from the Document Sharing API
            val result = documentSharingDao.getGroupReadingPlans(
                searchQuery = searchFilter,
                sortOrder = sortOrder,
                rowOffset = offset,
                rowLimit = BATCH_SIZE
            )

            // If totalCount or groupReadingPlans is null, the non-null assertion throws and none
            // of the view updates below run.
            val resultCount = result.totalCount!!

            // Convert to typed model objects
            val groupReadingInfos = result.groupReadingPlans!!.mapIndexed { index, readingDto ->
                val batchInfo = getBatchInfo(offset, index, BATCH_SIZE, resultCount)
                createGroupReadingInfo(readingDto, batchInfo)
            }.filterNotNull()

            // Check if we're loading at the top and have no Group Readings visible to the user
            val isInitialLoad = offset == 0
            val queryReturnedNoRows = resultCount == 0
            val searchQueryIsEmpty = searchFilter.isEmpty()

            // Tell the view to update
            val showNoGroupReadings = queryReturnedNoRows && searchQueryIsEmpty && isInitialLoad
            launch(Dispatchers.Main) {
                view.showEmptyState(showNoGroupReadings)

                if (!showNoGroupReadings) {
                    // Any offset above zero marks this as a follow-up page request.
                    view.showGroupReadings(resultCount, groupReadingInfos, isMoreRowsRequest = offset > 0)
                }

                showProgressBar(false)
            }
        }
    }

    private fun confirmConnectToGroupReading(groupReadingDocumentId: String, title: String) {
        // Local plan IDs are derived from the document ID by stripping hyphens and adding the
        // prefix, so "ab-cd" becomes "Document:ReadingPlan:abcd".
        val groupReadingId = documentIdToReadingPlanId(groupReadingDocumentId)

        if (isReadingPlan(groupReadingId)) {
            showError(getString(R.string.group_readings_join_already_joined, title))
        } else {
            view.confirmConnectToPlan(groupReadingDocumentId, title)
        }
    }

    fun connectToGroupReading(documentId: String, title: String) {
        showProgressBar(true)

        launch(defaultErrorHandler) {
            val groupReadingPlanId = documentIdToReadingPlanId(documentId)

            Log.d(TAG, "Connecting to plan $documentId")

            // Connect to the plan on the server
            val isPlanConnected = documentSharingDao.connect(documentId)

            if (isPlanConnected) {
                Log.d(TAG, "Syncing and checking for plan $groupReadingPlanId")
                // Sync with the remote Resource Store and wait for the new Local Resource to appear
                if (syncAndCheckFor(groupReadingPlanId)) {
                    Log.d(TAG, "Plan found $groupReadingPlanId")

                    // Check if we own a Resource for the newly downloaded Group Reading Plan
                    val isGroupReadingOwnedByUser = readingPlanManager.ownsAReadingPlanResource(groupReadingPlanId)

                    // Only the success path hides the progress bar here; both failure paths hide
                    // it through showError.
                    showProgressBar(false)
                    launch(Dispatchers.Main) {
                        view.joinedSuccessfully(groupReadingPlanId, title, isGroupReadingOwnedByUser)
                    }
                } else {
                    Log.w(TAG, "Error synchronising Reading Plans after connection to shared plan $documentId")

                    showError(getString(R.string.group_readings_join_sync_failed, title))
                }
            } else {
                Log.w(TAG, "Error connecting to Shared Plan $documentId")

                showError(getString(R.string.group_readings_join_failed, title))
            }
        }
    }

    internal fun createGroupReadingInfo(
        groupDocument: DocumentDto,
        requestBatchData: BatchInfo
    ): GroupReadingInfo? {
        val user = groupDocument.creator?.userId?.let { UserManager.getUser(it) }
        // Skip this row if the documentId or title are null (which is never expected to happen in reality)
        val documentId = groupDocument.documentId
        val title = groupDocument.title

        return if (documentId != null && title != null) {
            GroupReadingInfo(
                documentId = documentId,
                readingPlanTitle = title,
                modifiedDate = DateUtility.parseIso8601(groupDocument.modifiedDate),
                groupName = groupDocument.collaborationGroup?.displayName,
                creatorName = user?.userName,
                creatorAvatarUrl = user?.avatarUrl,
                collaboratorCount = groupDocument.downloadCount,
                requestMoreRows = requestBatchData.requestMoreRows,
                nextRowOffset = requestBatchData.nextRowOffset
            ) {
                // The trailing lambda is the item's click action. It captures documentId and title
                // after they have been checked for null.
                confirmConnectToGroupReading(documentId, title)
            }
        } else
            null
    }

    /**
     * A row whose 1-based position reaches the requested count is the last row of a full batch.
     * With offset 40, index 39 and 40 requested, nextRowOffset is 80: a total of 80 gives
     * requestMoreRows false, while a total of 100 gives true with offset 80. Any earlier row, or a
     * short batch, gets no paging request.
     */
    internal fun getBatchInfo(requestOffset: Int, rowIndex: Int, rowsRequestedCount: Int, resultCount: Int): BatchInfo {
        val actuallyProcessedRowCount = rowIndex + 1

        return if (actuallyProcessedRowCount >= rowsRequestedCount) {
            val nextRowOffset = requestOffset + actuallyProcessedRowCount
            if (nextRowOffset == resultCount) {
                BatchInfo(
                    requestMoreRows = false,
                    nextRowOffset = 0
                )
            } else {
                BatchInfo(
                    requestMoreRows = true,
                    nextRowOffset = nextRowOffset
                )
            }
        } else {
            BatchInfo(
                requestMoreRows = false,
                nextRowOffset = 0
            )
        }
    }

    fun syncAndCheckFor(readingPlanId: String): Boolean {
        val retries = 3
        var plansContainShared = false
        var retry = 0

        // The post-increment allows at most three attempts. The loop stops early once a sync
        // succeeds and the plan is present locally; a failed sync skips the local check for that
        // attempt.
        while (!plansContainShared && retry++ < retries) {
            plansContainShared = CommonLogosServices.getSyncManager().syncNowSynchronous(listOf("ReadingPlans")) && isReadingPlan(
                readingPlanId = readingPlanId
            )
        }
        return plansContainShared
    }

    /**
     * The progress bar is hidden together with showing the message, so error paths need no
     * separate showProgressBar(false) call.
     */
    internal fun showError(msg: String) {
        launch(Dispatchers.Main) {
            view.progressBarVisible(false)
            view.showErrorMessage(msg)
        }
    }

    internal fun showProgressBar(isVisible: Boolean) {
        launch(Dispatchers.Main) {
            view.progressBarVisible(isVisible = isVisible)
        }
    }

    private fun isReadingPlan(readingPlanId: String) = readingPlanManager.readingPlans.keys.contains(readingPlanId)

    internal fun documentIdToReadingPlanId(documentId: String) = "$READING_PLAN_ID_PREFIX${documentId.replace("-", "")}"

    data class BatchInfo(
        val requestMoreRows: Boolean,
        val nextRowOffset: Int = 0
    )

    companion object {
        private const val TAG = "GroupReadingPresenter"
        /**
         * These are created once with the companion object and shared by all presenter instances.
         */
        private val readingPlanManager: ReadingPlanManager = CommonLogosServices.getReadingPlanManager()
        private val documentSharingDao = DocumentSharingDao()
        private val READING_PLAN_ID_PREFIX = "Document:ReadingPlan:"
        internal val BATCH_SIZE = 40
    }
}
