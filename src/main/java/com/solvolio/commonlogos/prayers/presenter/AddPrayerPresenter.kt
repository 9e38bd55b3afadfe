/*
 * Adds prayers to a list and loads lists for a picker dialog, running each DAO call in a coroutine
 * launched with the inherited errorHandler. Adding splits the Schedule into a scheduled flag and a
 * mapped frequency, and selection sorts the lists by title, ignoring case, before showing them on
 * the main dispatcher.
 */
package com.solvolio.commonlogos.prayers.presenter

import com.solvolio.commonlogos.prayers.model.PrayerMapper
import com.solvolio.commonlogos.prayers.model.PrayersDao
import com.solvolio.commonlogos.prayers.model.Schedule
import com.solvolio.commonlogos.prayers.viewinterface.IAddPrayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddPrayerPresenter(
        val view: IAddPrayerView
) : PresenterBase(view) {

    private val prayerMapper = PrayerMapper()
    internal val prayersDao = PrayersDao()

    fun addPrayer(prayerListId: String,
                  title: String,
                  notes: String,
                  schedule: Schedule) {

        launch(errorHandler) {
            val isScheduled = schedule.isScheduled
            val apiFrequency = prayerMapper.frequencyFromSchedule(schedule)

            prayersDao.addPrayer(prayerListId, title, notes, isScheduled, apiFrequency)
            // Runs only after addPrayer returns, so a failed save sends no change notification.
            notifyChanged(prayerListId)
        }
    }

    fun selectPrayerListRequested(currentPrayerListId: String) {
        launch(errorHandler) {
            val prayerLists = prayersDao.getPrayerLists()
            val sortedPrayerLists = prayerLists.sortedBy { it.title.lowercase() }
            // Gives -1 when the current id matches no list, for example an id missing from the
            // loaded lists.
            val selectedIndex = sortedPrayerLists.indexOfFirst { it.id == currentPrayerListId }

            launch(Dispatchers.Main) {
                view.showSelectPrayerListDialog(sortedPrayerLists, selectedIndex)
            }
        }
    }
}
