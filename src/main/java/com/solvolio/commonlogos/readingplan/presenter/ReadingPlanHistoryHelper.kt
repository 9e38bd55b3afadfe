/*
 * Records reading-plan navigation in the panel back history and in the general history.
 * updateReadingSessionHistory builds arguments for a session's readings screen and passes them to
 * updateHistory. An item is submitted only when back history has loaded, the worksheet section is
 * shown, and none of the last 30 back-history items has equal arguments. After such a submission,
 * a summary item for the whole plan is also queued asynchronously.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HistoryManager
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.readingplan.model.ReadingPlanPanelHistoryItem
import com.solvolio.commonlogos.readingplan.view.ReadingPlanFeatureArguments
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager

internal class ReadingPlanHistoryHelper(val worksheetSectionId: String) {
    companion object {
        /**
         * Number of most recent back-history items searched for a duplicate before a new item is
         * submitted.
         */
        private const val BACK_HISTORY_SEARCH_DEPTH = 30
    }

    private val historyManager: HistoryManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext())
    val backHistoryManager: ReadingPanelBackHistoryManager = historyManager.panelBackHistoryManager

    fun updateReadingSessionHistory(readingPlanId: String, sessionIndex: Int, readingsIndex: Int) {
        val args = ReadingPlanFeatureArguments(ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS.name,
            readingPlanId, "", sessionIndex, readingsIndex)
        return updateHistory(args)
    }

    fun updateHistory(settings: ReadingPlanFeatureArguments) {
        val backHistoryManager = backHistoryManager
        if (backHistoryManager.hasLoadedBackHistory() && WorkspaceManager.isWorksheetSectionShown(worksheetSectionId)) {
            val priorHistoryItems = backHistoryManager.getLastHistoryItems(BACK_HISTORY_SEARCH_DEPTH)
            val priorHistoryItemExists = priorHistoryItems.any {
                // Duplicates are found with == on the panel arguments, so the equality defined by
                // ReadingPlanFeatureArguments decides what counts as a repeat.
                it.readingFeatureArguments.panelArguments == settings
            }

            if (!priorHistoryItemExists) {
                // Falls back to the literal title "Error" when settings carries no plan title.
                val title = settings.readingPlanTitle ?: "Error"
                backHistoryManager.submitBackHistoryItem(ReadingPlanPanelHistoryItem(title, worksheetSectionId, backHistoryManager.nextNavigationId, NavigationSource.OTHER, settings))

                // The summary item goes to the general history manager rather than the back
                // history. It is skipped when settings has no plan id or the plan cannot be found.
                settings.readingPlanId?.let { createSummaryReadingPlanPanelHistoryItem(it) }?.let { summaryItem -> historyManager.submitHistoryItemAsync(summaryItem) }
            }
        }
    }

    /**
     * Builds a plan-level item titled with the plan's stored title, converting a
     * READING_PLAN_DOCUMENT app command into feature arguments; returns null when the manager has
     * no plan with this id.
     */
    private fun createSummaryReadingPlanPanelHistoryItem(readingPlanId: String): ReadingPlanPanelHistoryItem? {
        val readingPlan = CommonLogosServices.getReadingPlanManager().getReadingPlan(readingPlanId)
        var result: ReadingPlanPanelHistoryItem? = null

        if (readingPlan != null) {
            val title = readingPlan.readingPlanTitle
            val command = ReadingPlanAppCommand(ReadingPlanScreenType.READING_PLAN_DOCUMENT.name, readingPlanId, title)
            // nextNavigationId is read again here, after the back-history item in updateHistory
            // has already been submitted.
            result = ReadingPlanPanelHistoryItem(title, worksheetSectionId, backHistoryManager.nextNavigationId, NavigationSource.OTHER, command.toReadingPlanFeatureArguments())
        }

        return result
    }
}
