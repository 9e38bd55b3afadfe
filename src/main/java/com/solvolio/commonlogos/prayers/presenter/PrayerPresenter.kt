/*
 * Loads, edits and deletes a single prayer. Each public method runs its work in a coroutine on
 * this presenter's scope, with the shared errorHandler, and uses PrayersDao for storage and
 * PrayerMapper to convert between the stored schedule data and Schedule. Loading passes its result
 * to the view on the Main dispatcher and then records a back-history entry. Saving and deleting
 * instead broadcast the change through notifyChanged.
 */
package com.solvolio.commonlogos.prayers.presenter

import com.solvolio.commonlogos.prayers.model.PrayerMapper
import com.solvolio.commonlogos.prayers.model.PrayersDao
import com.solvolio.commonlogos.prayers.model.Schedule
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PrayerPresenter(val view : IPrayerView) : PresenterBase(view) {

    private val prayersDao = PrayersDao()
    private val mapper = PrayerMapper()

    fun loadPrayer(prayerId: String, prayerListId: String, navigatedFromPrayerListId: String) {
        // The progress bar is shown before the coroutine starts. It is hidden only after the view
        // has received the prayer.
        view.progressBarVisible(true)
        launch(errorHandler) {

            val prayer = prayersDao.getPrayer(prayerId, prayerListId)
            val schedule = mapper.scheduleFromPrayer(prayer)

            // View calls go through a child coroutine on the Main dispatcher. updateHistory below
            // runs straight away and does not wait for that child.
            launch(Dispatchers.Main) {
                view.loadPrayer(prayer, schedule)
                view.progressBarVisible(false)
            }

            updateHistory(prayer.title, view.getWorksheetSectionId(), PrayersScreenType.PRAYER,
                prayerId, prayerListId, navigatedFromPrayerListId)
        }
    }

    /**
     * The Schedule is converted to its stored form, and its isScheduled flag is passed separately.
     */
    fun updatePrayer(prayerId: String, prayerListId: String, title: String, notes: String,
        answer: String, schedule: Schedule) {
        launch(errorHandler) {

            val scheduleDto = mapper.frequencyFromSchedule(schedule)
            prayersDao.updatePrayer(prayerId, prayerListId,
                title, notes, answer, schedule.isScheduled, scheduleDto)

            // The change is announced only after the DAO call returns. If that call throws,
            // errorHandler takes over and no change is announced.
            notifyChanged(prayerListId, prayerId)
        }
    }

    fun deletePrayer(prayerId: String, prayerListId: String) {
        launch(errorHandler) {
            prayersDao.deletePrayer(prayerId, prayerListId)

            notifyChanged(prayerListId, prayerId)
        }
    }

}
