/*
 * Drives one prayer-list screen on behalf of IPrayerListView. Each action launches a coroutine
 * with PresenterBase's errorHandler and calls PrayersDao. View updates are posted on
 * Dispatchers.Main, and each write ends with notifyChanged for the list and, for prayer actions,
 * the prayer id. A Today's-prayers id is not a list on the service; it is assembled by
 * TodaysPrayerListManager from every list. For that reason it cannot be renamed, and new prayers
 * from it go into a real list.
 */
package com.solvolio.commonlogos.prayers.presenter

import com.solvolio.commonlogos.prayers.model.PrayersDao
import com.solvolio.commonlogos.prayers.model.TodaysPrayerListManager
import com.solvolio.commonlogos.prayers.model.isTodaysPrayers
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * One prayer list (or Today's prayers, gathered from every list): load, rename, pray, answer, add and delete prayers.
 */
class PrayerListPresenter(val view: IPrayerListView) : PresenterBase(view) {
    private val prayersDao = PrayersDao()
    private val todaysPrayerListManager = TodaysPrayerListManager()

    fun loadPrayerList(prayerListId: String) {
        // Shown before the request starts and hidden in the Main block only after the list
        // arrives.
        view.progressBarVisible(true)
        launch(errorHandler) {
            // Today's prayers needs every list so the manager can gather the due prayers; any
            // other id fetches just that list.
            val prayerList = if (isTodaysPrayers(prayerListId))
                todaysPrayerListManager.getTodaysPrayerList(prayersDao.getPrayerLists())
            else
                prayersDao.getPrayerList(prayerListId)

            launch(Dispatchers.Main) {
                view.loadPrayerList(prayerList)
                view.progressBarVisible(false)
            }

            // Runs once the Main block has been queued, not after it finishes, and records this
            // screen in history under the list title.
            updateHistory(prayerList.title, view.getWorksheetSectionId(), PrayersScreenType.PRAYER_LIST, prayerListId)
        }
    }

    fun updatePrayerListTitle(prayerListId: String, title: String) {
        // Returns without a request: Today's prayers has no title of its own on the service, and a
        // blank title is ignored.
        if (isTodaysPrayers(prayerListId) || title.isBlank())
            return
        launch(errorHandler) {
            prayersDao.updatePrayerListTitle(prayerListId, title)
            notifyChanged(prayerListId)
        }
    }

    /**
     * The new prayer goes into this list; from Today's prayers, into the first list by title.
     */
    fun newPrayerRequested(prayerListId: String) {
        launch(errorHandler) {
            val prayerLists = prayersDao.getPrayerLists()
            // Example: lists "Work" (group g1), "family" and "Church" (no group). The ungrouped
            // ones compare as "church" < "family", so Church is chosen. When every list has a
            // group, the first by title among all lists is taken.
            val target = if (isTodaysPrayers(prayerListId))
                prayerLists.filter { it.groupId.isNullOrEmpty() }.minByOrNull { it.title.lowercase(Locale.getDefault()) }
                    ?: prayerLists.minByOrNull { it.title.lowercase(Locale.getDefault()) }
            else
                prayerLists.firstOrNull { it.id == prayerListId }
            // No dialog opens when there are no lists or the id is not among them.
            if (target != null) {
                launch(Dispatchers.Main) {
                    view.showNewPrayerDialog(target.id, target.title)
                }
            }
        }
    }

    fun prayPrayer(prayerId: String, prayerListId: String) {
        launch(errorHandler) {
            prayersDao.prayPrayer(prayerId, prayerListId)
            notifyChanged(prayerListId, prayerId)
        }
    }

    fun answerPrayer(prayerId: String, prayerListId: String) {
        launch(errorHandler) {
            prayersDao.answerPrayer(prayerId, prayerListId)
            notifyChanged(prayerListId, prayerId)
        }
    }

    /**
     * Only asks the view to confirm; deletePrayer sends the request.
     */
    fun deletePrayerRequested(prayerId: String, prayerListId: String) {
        view.deletePrayerRequested(prayerId, prayerListId)
    }

    fun deletePrayer(prayerId: String, prayerListId: String) {
        launch(errorHandler) {
            prayersDao.deletePrayer(prayerId, prayerListId)
            notifyChanged(prayerListId, prayerId)
        }
    }
}
