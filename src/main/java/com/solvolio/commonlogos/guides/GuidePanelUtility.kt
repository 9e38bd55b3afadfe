package com.solvolio.commonlogos.guides

import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.utility.android.ApplicationUtility

object GuidePanelUtility {

    /**
     * Puts the item on the panel's back history (replacing the entry of the same navigation, and
     * skipping a repeat of the last location) and, for a successful navigation that includes
     * history, on the recent history.
     */
    @JvmStatic
    fun updateHistory(historyItem: GuidePanelHistoryItem, panelNavigationArguments: ReadingPanelNavigationArguments, successfulNavigation: Boolean) {
        if (panelNavigationArguments.historyOptions == HistoryOptions.EXCLUDE) {
            return
        }

        val historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext())
        val backHistoryManager = historyManager.panelBackHistoryManager
        var lastBackHistoryItem = backHistoryManager.findLastBackHistoryItemForWorksheetSection(historyItem.worksheetSectionId)
        if (lastBackHistoryItem != null && lastBackHistoryItem.navigationId == panelNavigationArguments.navigationId) {
            backHistoryManager.removeBackHistoryItem(lastBackHistoryItem)
            lastBackHistoryItem = backHistoryManager.findLastBackHistoryItemForWorksheetSection(historyItem.worksheetSectionId)
        }

        if (historyItem.locationEquals(lastBackHistoryItem)) {
            return
        }

        backHistoryManager.submitBackHistoryItem(historyItem)

        if (successfulNavigation && panelNavigationArguments.historyOptions == HistoryOptions.INCLUDE) {
            historyManager.submitHistoryItemAsync(historyItem)
        }
    }
}
