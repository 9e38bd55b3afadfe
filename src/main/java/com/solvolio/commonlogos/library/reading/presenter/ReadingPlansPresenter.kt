/*
 * Loads reading plans for a view, splits them into active and completed list items, and turns the
 * user's choices on those items into manager calls and navigation. Background work runs in
 * coroutines on the presenter's own scope, and every view call is moved to Dispatchers.Main.
 * loadReadingPlans gathers the plan summaries, fetches their resource info in one catalog batch,
 * sorts them by title, and builds items whose popup actions call back into this presenter. Jobs
 * launched with exceptionHandler report failures by hiding the progress bar and showing an error.
 */
package com.solvolio.commonlogos.library.reading.presenter

import android.util.Log
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.group.GroupInfoCache
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.devotions.ReadingPlanGenerationUtility
import com.solvolio.commonlogos.devotions.ReadingPlanSummary
import com.solvolio.commonlogos.documents.DocumentManagerBase
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListDrillDownInfo
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo
import com.solvolio.commonlogos.library.reading.viewinterface.IReadingPlansView
import com.solvolio.commonlogos.readingplan.presenter.MessageException
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ReadLaterHelper
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.utility.AlphanumComparator
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReadingPlansPresenter(val view: IReadingPlansView) : CoroutineScopeBase() {
    companion object {
        val readingPlanManager: ReadingPlanManager = CommonLogosServices.getReadingPlanManager()
        private val documentManager: DocumentManagerBase? = CommonLogosServices.getDocumentManager()
        val RESOURCE_FIELDS = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.VERSION,
            ResourceField.TITLE,
            ResourceField.CUSTOM_TITLE)
        /**
         * Orders plans by title, ignoring case, with an alphanumeric compare so that "plan 2"
         * sorts before "plan 10". A new AlphanumComparator is created for each comparison.
         */
        val SUMMARY_COMPARATOR: Comparator<ReadingPlanSummary> =
                Comparator { p1, p2 ->
                    val c = AlphanumComparator()
                    c.compare(p1.title?.lowercase(), p2.title?.lowercase())
                }
    }

    /**
     * Logs the failure, then moves to the main thread to hide the progress bar and show a message.
     * A MessageException supplies its own appMessage; any other exception shows the generic error
     * string.
     */
    val exceptionHandler = CoroutineExceptionHandler { coroutineContext, e ->
        Log.e(javaClass.simpleName, "Exception in " + javaClass.simpleName + " " + e.message, e)
        launch(Dispatchers.Main) {
            val errorMessage = if (e is MessageException) {
                e.appMessage
            } else {
                getString(R.string.error)
            }
            view.progressBarVisible(false)
            view.showError(errorMessage)
        }
    }

    /**
     * Runs the whole load in one coroutine, so an exception at any step goes to exceptionHandler
     * and leaves the list as it was. Pass false to refresh without showing the progress bar.
     */
    fun loadReadingPlans(showProgressBar: Boolean = true) {
        if (showProgressBar) {
            view.progressBarVisible(true)
        }
        launch(exceptionHandler) {
            val allPlans = mutableListOf<ReadingPlanSummary>()
            // Looks up a summary for each plan id key; ids whose summary is null are dropped and
            // never appear in either list.
            readingPlanManager.getReadingPlans().keys.forEach {
                val readingPlanSummary = readingPlanManager.getReadingPlanSummary(it)
                if (readingPlanSummary != null) {
                    allPlans.add(readingPlanSummary)
                }
            }

            // Plans without a resourceId take no part in the batch lookup, and their items get a
            // null resourceInfo. If two infos share a resourceId, toMap keeps the last one.
            val allResourceIds = allPlans.mapNotNull { it.resourceId }
            val allResourceInfos = LogosServices.getLibraryCatalog().getResourceInfosForResourceIds(allResourceIds, RESOURCE_FIELDS)
            val resourceInfoByResourceId = allResourceInfos.map { Pair(it.resourceId, it) }.toMap()

            // Sorting before partition keeps both lists in title order, because partition
            // preserves order. The first list holds the plans where isPlanCompleted is true.
            var sortedAllPlans = allPlans.sortedWith(SUMMARY_COMPARATOR)
            val (completedPlans, activePlan) = sortedAllPlans.partition { it.isPlanCompleted }

            val activePlanItemInfo = activePlan.map { createListItemInfo(it,resourceInfoByResourceId)}
            val completedPlansItemInfo = completedPlans.map { createCompletedListItemInfo(it,resourceInfoByResourceId)}
            // The view gets both lists in a single call, and only after every item is built; the
            // progress bar is hidden afterwards.
            launch(Dispatchers.Main) {
                view.showReadingPlans(activePlanItemInfo, completedPlansItemInfo)
                view.progressBarVisible(false)
            }
        }
    }

    /**
     * Does nothing if there is no document manager or the id has no document. The view update is
     * only queued by launch, so deleteDocument runs on the calling thread without waiting for it.
     */
    fun delete(readingPlanId: String) {
        documentManager?.let { docManager ->
            val documentInfo = docManager.getDocumentInfo(readingPlanId)
            if(documentInfo != null){
                launch(Dispatchers.Main) {
                    view.deletedReadingPlan(readingPlanId)
                }
                docManager.deleteDocument(documentInfo)
            }
        }
    }

    /**
     * groupId must be non-null, because the !! throws inside the coroutine. The callback's result
     * decides between updateToShowGroup and sharingWithGroupFailed, and the progress bar is hidden
     * in both cases.
     */
    fun sharePlanToGroup(readingPlanId: String?,groupId: Int?) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            ReadingPlanGenerationUtility.startCollaboration(readingPlanId, groupId!!, 3) { success: Boolean ->
                launch(Dispatchers.Main) {
                    if (!success) {
                        view.sharingWithGroupFailed()
                    }else{
                        view.updateToShowGroup(readingPlanId)
                    }
                    view.progressBarVisible(false)
                }
            }
        }
    }

    /**
     * Failures go to exceptionHandler; this method does not reload the list.
     */
    private fun restartReadingPlan(readingPlanId: String) {
        launch(exceptionHandler) { readingPlanManager.restartReadingPlan(readingPlanId)}
    }

    private fun sharePlan(readingPlanId: String) {
        view.sharePlan(readingPlanId)
    }

    /**
     * Fixed drill-down entry whose action opens the read-later screen on the main thread.
     */
    fun createReadLaterInfo(): ReadingPlansListDrillDownInfo {
        return ReadingPlansListDrillDownInfo(
                getString(R.string.read_later),
                R.drawable.ic_read_later,
                { showReadLater() })
    }

    /**
     * Fixed drill-down entry whose action opens the group readings screen on the main thread.
     */
    fun createGroupReadingsInfo(): ReadingPlansListDrillDownInfo {
        return ReadingPlansListDrillDownInfo(
                getString(R.string.group_readings),
                R.drawable.ic_group,
                { showGroupReadings() })
    }

    /**
     * Builds an active-plan row. Its popup holds, in order: show overview, share (only for plans
     * with no group), mark complete, send to read later, and stop reading.
     */
    internal fun createListItemInfo(planSummary: ReadingPlanSummary,
                                    resourceInfoById:Map<String,IResourceInfo> ): ReadingPlansListItemInfo {
        val popupActions = mutableListOf<PopupAction>()
        popupActions.add(PopupAction(getString(R.string.reading_plan_show_overview)) {
            showPlanOverview(planSummary.readingPlanId, planSummary.title)

        })
        // A null groupId means the plan is not tied to a group, so Share is offered only then. The
        // same id is used below to look up the group shown on the row.
        val groupId = CommonLogosServices.getReadingPlanManager().getGroupId(planSummary.readingPlanId)
        if(groupId == null) {
            popupActions.add(PopupAction(getString(R.string.share)) {
                sharePlan(planSummary.readingPlanId)
            })
        }

        // Marks the plan complete, then records a significant event with the app rating manager.
        // If completing throws, the event is not recorded.
        popupActions.add(PopupAction(getString(R.string.reading_plan_mark_plan_complete)) {
            launch(exceptionHandler) {
                readingPlanManager.completeReadingPlan(planSummary.readingPlanId)
                CommonLogosServices.getAppRatingManager().addSignificantEvent("ReadingMarkRead")
            }
        })
        // Adds every resource of the plan to read later before deleting the plan, so a failure
        // while adding leaves the plan in place.
        popupActions.add(PopupAction(getString(R.string.reading_plan_send_to_read_later)) {
            launch(exceptionHandler) {
                TrackerUtility.sendEvent("Reading Now", "Add to Read Later")
                planSummary.resourceIds.forEach {
                    ReadLaterHelper.addToReadLater(it)
                }
                delete(planSummary.readingPlanId)
            }
        })
        popupActions.add(PopupAction(getString(R.string.reading_plan_stop_reading)) {
            delete(planSummary.readingPlanId)
        })

        // Group info comes from the cache for the plan's group id, which may be null.
        val groupInfo = GroupInfoCache.getGroup(groupId)
        // percentCompleted is scaled to a whole percent and truncated; for example 0.456 becomes
        // 45, with the text "45%".
        val progress = (planSummary.percentCompleted * 100).toInt()
        // The due flag is set only for plans that are behind schedule and not yet completed.
        val showGroupIcon = !planSummary.isPlanUpToDate && !planSummary.isPlanCompleted

        // A null plan title falls back to the generic error string.
        return ReadingPlansListItemInfo(
                planId = planSummary.readingPlanId,
                readingPlanTitle = planSummary.title ?: getString(R.string.error),
                resourceTitle = IResourceInfoUtility.getBestTitle(resourceInfoById[planSummary.resourceId]),
                resourceInfo = resourceInfoById[planSummary.resourceId],
                due = showGroupIcon,
                null,
                group = groupInfo,
                mainAction = { showReading(planSummary.readingPlanId, planSummary.title, planSummary.currentSessionIndex) },
                null,
                popupActions = popupActions,
                percentComplete = progress,
                percentCompleteText = "$progress%"
        )
    }

    /**
     * Builds a completed-plan row. It offers only read again and remove, has no group or due flag,
     * and tapping it opens the plan overview instead of a reading session.
     */
    internal fun createCompletedListItemInfo(planSummary: ReadingPlanSummary,
                                             resourceInfoById:Map<String,IResourceInfo> ): ReadingPlansListItemInfo {
        val popupActions = mutableListOf<PopupAction>()
        popupActions.add(PopupAction(getString(R.string.reading_plan_read_again)) {
            restartReadingPlan(planSummary.readingPlanId)
        })
        popupActions.add(PopupAction(getString(R.string.reading_plan_remove_from_list)) {
            delete(planSummary.readingPlanId)
        })

        val groupInfo = null
        return ReadingPlansListItemInfo(
                planId = planSummary.readingPlanId,
                readingPlanTitle = planSummary.title,
                resourceTitle = IResourceInfoUtility.getBestTitle(resourceInfoById[planSummary.resourceId]),
                resourceInfo = resourceInfoById[planSummary.resourceId],
                due = false,
                null,
                group = groupInfo,
                mainAction = { showPlanOverview(planSummary.readingPlanId, planSummary.title) },
                null,
                popupActions = popupActions,
                percentComplete = 0,
                percentCompleteText = "100%"
        )
    }

    /**
     * Navigation helpers like this one only queue a view call on the main thread.
     */
    private fun showGroupReadings() {
        launch(Dispatchers.Main) {
            view.navigateToGroupReadings()
        }
    }

    /**
     * Used both by the overview popup of active plans and by the main action of completed plans.
     */
    private fun showPlanOverview(readingPlanId: String, readingPlanTitle: String) {
        launch(Dispatchers.Main) {
            view.navigatePlanOverview(readingPlanId, readingPlanTitle)
        }
    }

    /**
     * Opens the current session at sessionIndex only when the user owns a resource of the plan;
     * otherwise it falls back to the plan overview. The ownership check also runs on the main
     * thread.
     */
    private fun showReading(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int) {
        launch(Dispatchers.Main) {
            if (readingPlanManager.ownsAReadingPlanResource(readingPlanId)) {
                view.navigateToReading(readingPlanId, readingPlanTitle, sessionIndex)
            } else {
                view.navigateToReadingPlanOverview(readingPlanId, readingPlanTitle)
            }
        }

    }

    /**
     * Target of the read-later drill-down entry's action.
     */
    private fun showReadLater() {
        launch(Dispatchers.Main) {
            view.navigateToReadLater()
        }
    }
}
