/*
 * Base for the prayers presenters. It gives each subclass a coroutine scope, an exception handler
 * that logs a failure and reports it to the view, a way to broadcast changes, and back-history
 * recording. The two history managers live in the companion object, so every presenter instance
 * shares them. updateHistory checks several preconditions first. It then either keeps an existing
 * matching entry, moves it to the top, or adds a new one. List screens are also added to the main
 * history.
 */
package com.solvolio.commonlogos.prayers.presenter

import android.util.Log
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.HistoryManager
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.prayers.model.PrayerChanges
import com.solvolio.commonlogos.prayers.model.PrayersPanelHistoryItem
import com.solvolio.commonlogos.prayers.view.PrayersFeatureArguments
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.commonlogos.prayers.viewinterface.IErrorDisplayer
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class PresenterBase(val errorDisplayingView : IErrorDisplayer) : CoroutineScopeBase(){

    companion object {
        private val G_HISTORY_MANAGER: HistoryManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext());
        private val G_BACK_HISTORY_MANAGER: ReadingPanelBackHistoryManager = G_HISTORY_MANAGER.panelBackHistoryManager
        private const val BACK_HISTORY_SEARCH_DEPTH = 30
    }

    /**
     * Subclasses pass this as the context of their launches. Any uncaught throwable from such a
     * coroutine is logged with its message, and the view's showError is called.
     */
    protected val errorHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(javaClass.simpleName, "Error in Prayers presenter ${throwable.message}", throwable)
        errorDisplayingView.showError()
    }

    protected fun notifyChanged(prayerListId : String, prayerId : String? = null) {
        // PrayerChanges.notify always runs on the Main dispatcher, whichever coroutine calls this.
        // Callers may omit the prayer id.
        launch(Dispatchers.Main) {
            PrayerChanges.notify(prayerListId, prayerId)
        }
    }

    protected fun updateHistory(title: String, worksheetSectionId: String?, prayersScreen: PrayersScreenType,
                                id: String? = null, parentId: String? = null, navigatedFromPrayerListId: String? = null) {
        // Nothing is recorded if there is no section id, if back history has not loaded yet, or if
        // the section is not shown.
        if (worksheetSectionId == null || !G_BACK_HISTORY_MANAGER.hasLoadedBackHistory() || !WorkspaceManager.isWorksheetSectionShown(worksheetSectionId)) return

        val readingArguments = PrayersFeatureArguments(prayersScreen.getScreenName(), id, parentId, navigatedFromPrayerListId)
        // Only the latest 30 entries are searched. If the matching entry is older than that, it is
        // not found and a new entry is added.
        val historyItems: List<ReadingPanelHistoryItem> = G_BACK_HISTORY_MANAGER.getLastHistoryItems(BACK_HISTORY_SEARCH_DEPTH)
        val lastHistoryItem = historyItems.getOrNull(0)
        // This is true when the newest entry belongs to the same worksheet section.
        val shouldNullNavigationId = worksheetSectionId == lastHistoryItem?.worksheetSectionId
        // An entry matches when its panel arguments equal these by ==.
        val readingPanelHistoryItem = historyItems.firstOrNull { curHistoryItem -> readingArguments == curHistoryItem.readingFeatureArguments.panelArguments }
        // An existing entry for the same screen is moved to the top; otherwise it is left as is
        if (shouldNullNavigationId && readingPanelHistoryItem != null && readingPanelHistoryItem != historyItems[0]) {
            G_BACK_HISTORY_MANAGER.removeBackHistoryItem(readingPanelHistoryItem)
        } else if (readingPanelHistoryItem != null) {
            return
        }

        // Every new item takes the manager's next navigation id and is tagged
        // NavigationSource.OTHER.
        val historyItem = PrayersPanelHistoryItem(title, worksheetSectionId,
            G_BACK_HISTORY_MANAGER.nextNavigationId, NavigationSource.OTHER, readingArguments)

        G_BACK_HISTORY_MANAGER.submitBackHistoryItem(historyItem)

        // Only the two list screens also go into the main history. A single prayer screen is added
        // to back history only.
        val mainScreens: Set<PrayersScreenType> = setOf(PrayersScreenType.PRAYER_LISTS, PrayersScreenType.PRAYER_LIST)
        if (mainScreens.contains(prayersScreen)) {
            G_HISTORY_MANAGER.submitHistoryItemAsync(historyItem)
        }
    }
}
