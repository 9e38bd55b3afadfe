/*
 * Loads the already-completed sessions of a reading plan on a background coroutine and hands them
 * to the view, newest first; it also opens a tapped session's readings and records read or unread
 * marks. showReadingPlan is the entry point for the list, and its items carry the plan id, title
 * and original session index that showSession, showReadings and markAsRead later use to address
 * the plan. View updates from the coroutine are switched to the main dispatcher.
 */
package com.solvolio.commonlogos.readingplan.presenter

import android.content.Context
import android.util.Log

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem
import com.solvolio.commonlogos.readingplan.viewinterface.ICompletedSessionsView
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.documents.contracts.readingplan.ReadingInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CompletedSessionsPresenter(
    val context: Context,
    val view: ICompletedSessionsView
) : PresenterBase(view) {

    companion object {
        /**
         * The fields requested from the library catalog; showSession only checks the lookup result
         * for null.
         */
        private var RESOURCE_FIELDS =
            ResourceFieldSet(
                ResourceField.RESOURCE_ID,
                ResourceField.VERSION,
                ResourceField.TITLE
            )
        /**
         * Fetched once when the class is loaded and shared by every presenter instance.
         */
        private val readingPlanManager = CommonLogosServices.getReadingPlanManager()
    }

    /**
     * Shows the progress bar, then reads the plan summary and sessions off the calling thread and
     * reports either the completed-session list or an invalid plan to the view.
     */
    fun showReadingPlan(documentInfo: IDocumentInfo) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            val readingPlanDocumentId = documentInfo.documentId
            val readingPlanSummary =
                readingPlanManager.getReadingPlanSummary(readingPlanDocumentId)
            // A null summary makes the comparison false, so missing and ungenerated plans both
            // take the invalid branch.
            if (readingPlanSummary?.isPlanGenerated == true) {
                val sessions =
                    CommonLogosServices.getReadingPlanManager().getSessions(readingPlanDocumentId)
                // Only sessions before currentSessionIndex count as completed: with an index of 3,
                // sessions 0, 1 and 2 are wrapped with i = 0, 1, 2 and then reversed to 2, 1, 0,
                // so each item keeps its real plan index for sessionIsRead and markAsRead.
                val readingSessionItems = sessions
                    .subList(0, readingPlanSummary.currentSessionIndex)
                    .mapIndexed { i, sessionInfo ->
                        ReadingSessionItem(
                            sessionInfo,
                            i,
                            readingPlanDocumentId,
                            documentInfo.title,
                            readingPlanSummary.sessionIsRead(i)
                        )
                    }
                    .reversed()

                // Update the view on the main thread.
                launch(Dispatchers.Main) {
                    view.updateView(readingSessionItems)
                    view.progressBarVisible(false)
                }
            } else {
                // No summary, or the plan has not been generated: report an invalid reading plan.
                launch(Dispatchers.Main) { view.invalidReadingPlan() }
            }
        }
    }

    /**
     * Opens a tapped session only when the catalog has the given resource and the session has at
     * least one reading.
     */
    fun showSession(
        readingSessionItem: ReadingSessionItem,
        resourceId: String
    ) {
        Log.d(
            "CompletedSessionsPresenter",
            "onClick ${readingSessionItem.sessionInfo.title}"
        )

        val resourceInfo =
            CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)
        // A null result means the catalog returned no information for this resource id.
        if (resourceInfo == null) {
            // Notify the user that the resource is unowned and cannot be opened.
            view.showUnownedResourceAlert()
        } else if (readingSessionItem.sessionInfo.readings.isNotEmpty()) {
            // A session with an empty readings list falls through and nothing is shown.
            showReadings(
                readingSessionItem.readingPlanId,
                readingSessionItem.readingPlanTitle,
                readingSessionItem.sessionInfo.readings,
                readingSessionItem.sessionIndex
            )
        }
    }

    /** Logs the readings of a session and asks the view to show that session. **/
    fun showReadings(
        readingPlanId: String,
        readingPlanTitle: String,
        readingInfos: List<ReadingInfo>,
        sessionIndex: Int
    ) {
        // Each list is joined with the default ", " separator, and missing titles or references
        // print as {none}.
        Log.d(
            "CompletedSessionsPresenter",
            "Showing reading plan:\n" +
                    " Titles: ${readingInfos.joinToString { it.title ?: "{none}" }}\n" +
                    " References: ${readingInfos.joinToString { it.reference ?: "{none}" }}\n" +
                    " Ranges: ${readingInfos.joinToString { it.textRange }}"
        )
        view.showReadings(readingPlanId, readingPlanTitle, sessionIndex)
    }

    /**
     * Stores the read flag for one session of the plan through the reading plan manager.
     */
    fun markAsRead(readingSessionItem: ReadingSessionItem, isRead: Boolean) {
        Log.d(
            "CompletedSessionsPresenter",
            "toggleRead ${readingSessionItem.sessionInfo.title}"
        )

        CommonLogosServices.getReadingPlanManager()
            .markReadingPlan(
                readingSessionItem.readingPlanId,
                readingSessionItem.sessionIndex,
                isRead
            )
        // The event is recorded on every call, whether the session is being marked read or unread.
        CommonLogosServices.getAppRatingManager().addSignificantEvent("ReadingMarkRead")
    }

}
