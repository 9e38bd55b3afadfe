/*
 * Handles a back press inside one worksheet section using the reading panel back history. goBack
 * reads the last two history items and picks the one to return to. It may move that item onto
 * another open section when its own section was closed, then opens it through WorkspaceManager and
 * drops the current section's item. findBestWorksheetSectionIdFor resolves which open section an
 * item belongs to. error logs an item that cannot be opened and removes it from the history.
 */
package com.solvolio.commonlogos.app

import android.util.Log

import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.workspace.model.WorksheetSettingsMapper
import com.solvolio.workspace.model.WorkspaceManager

class SectionBackNavigation(
    val worksheetSectionId: String,
    val backHistoryManager: ReadingPanelBackHistoryManager
) {
    /**
     * Returns false when this section is not shown or the history has fewer than two items. It
     * returns true once two items were processed, even if the target item was invalid.
     */
    fun goBack(): Boolean {
        if (!WorkspaceManager.isWorksheetSectionShown(worksheetSectionId)) return false
        val historyItems = backHistoryManager.getLastHistoryItems(2)
        when (historyItems.size) {
            2 -> {
                var historyItem = historyItems[0] // The current section
                var currentSectionHistoryItem: ReadingPanelHistoryItem? = null
                // If the newest item belongs to another section, that item is itself the target
                // and nothing is removed afterwards.
                if (findBestWorksheetSectionIdFor(historyItem) == worksheetSectionId) {
                    // The current item belongs to this section: go back to the previous one and remove the current one below
                    currentSectionHistoryItem = historyItem
                    historyItem = historyItems[1]
                }

                val newWorksheetSectionId = findBestWorksheetSectionIdFor(historyItem)
                // The item is rewritten only when a different open section was found. For example,
                // an item recorded for a closed section "a" whose resource is shown in section "b"
                // now points to "b".
                if (newWorksheetSectionId != null && newWorksheetSectionId != historyItem.worksheetSectionId) {
                    historyItem.updateWorksheetSection(newWorksheetSectionId)
                    backHistoryManager.applyBackHistory() // Last section id is now updated
                }
                // This stays null when no open section matched, which leads to the SIMILAR routing
                // fallback below.
                val historySection =
                    historyItem.worksheetSectionId?.let { worksheetSectionId ->
                        WorkspaceManager.getWorksheetSectionForId(
                            worksheetSectionId
                        )
                    }
                val readingFeatureArguments = historyItem.readingFeatureArguments
                if (readingFeatureArguments != null) {
                    if (historySection != null) {
                        WorkspaceManager.updateAndGoToSection(
                            historySection,
                            readingFeatureArguments,
                            false
                        )
                    } else {
                        Log.d(TAG, "History item tab deleted so using Similar or new tab")
                        WorkspaceManager.route(
                            readingFeatureArguments,
                            OpenLocation.SIMILAR,
                            false
                        )
                    }
                } else {
                    // The invalid target item is dropped from the history, but the current item is
                    // still removed below.
                    error("Invalid history item - no readingFeatureArguments", historyItem)
                }

                // Removal happens only after navigation, so the current item stays in the history
                // until the target has been opened.
                if (currentSectionHistoryItem != null) {
                    backHistoryManager.removeBackHistoryItem(currentSectionHistoryItem)
                }
            }

            1 -> {
                // Always remove the first item that was shown when entering a worksheet
                backHistoryManager.removeBackHistoryItem(historyItems.first())
                return false
            }

            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Resolution order is this section's own id, then the item's id if that section is still open,
     * then a section showing a similar resource.
     */
    private fun findBestWorksheetSectionIdFor(historyItem: ReadingPanelHistoryItem): String? {
        val worksheetSectionId = historyItem.worksheetSectionId
        if (worksheetSectionId == this.worksheetSectionId) {
            return this.worksheetSectionId
        }
        val section = WorkspaceManager.getWorksheetSectionForId(worksheetSectionId)
        if (section != null) {
            return worksheetSectionId
        } else {
            // The item's section has been closed, so look for a section showing a similar resource
            val historyItemReadingFeatureArguments = historyItem.readingFeatureArguments ?: return null
            // Without readingFeatureArguments there is nothing to match, so null is returned.
            val parameters =
                WorksheetSettingsMapper().parametersDictionaryFromReadingFeatureArguments(
                    historyItemReadingFeatureArguments
                )
            // The mapped parameters are stringified and used as the lookup key. The result is null
            // when no section matches.
            return WorkspaceManager.findSimilarResourceWorksheetSection(parameters.toString())?.id
        }
    }

    /**
     * The item is both logged and removed, so a broken entry is not offered again on the next back
     * press.
     */
    private fun error(msg: String, historyItem: ReadingPanelHistoryItem) {
        Log.w(TAG, "$msg: ${historyItem.saveToString()}")
        backHistoryManager.removeBackHistoryItem(historyItem)
    }

    companion object {
        private const val TAG = "SectionBackNavigation"
    }
}
