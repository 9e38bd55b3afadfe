/*
 * Loads prayer lists in a coroutine and splits them into today's list, private lists and group
 * lists, then hands each set to the view. It also adds and deletes lists and looks up group names
 * for display. Every view call runs inside launch(Dispatchers.Main), while data access runs in
 * coroutines launched with errorHandler.
 */
package com.solvolio.commonlogos.prayers.presenter

import com.solvolio.architecture.group.GroupInfoCache
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.prayers.model.PrayersDao
import com.solvolio.commonlogos.prayers.model.TodaysPrayerListManager
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListsView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class PrayerListsPresenter(val view: IPrayerListsView): PresenterBase(view)
{
  private val prayersDao = PrayersDao()
  private val todaysPrayerListManager = TodaysPrayerListManager()

  fun loadPrayerLists()
  {
    view.progressBarVisible(true)

    launch(errorHandler)
    {
      // The sort is case-insensitive under the default locale, so "apple" comes before "Banana",
      // and both filtered sets keep this order.
      val prayerLists = prayersDao.getPrayerLists().sortedBy { it.title.lowercase(Locale.getDefault()) }
      val todaysPrayerList = todaysPrayerListManager.getTodaysPrayerList(prayerLists)
      // A null or empty groupId marks a private list, so every list lands in exactly one of the
      // two sets.
      val privatePrayerLists = prayerLists.filter { it.groupId.isNullOrEmpty() }
      val groupPrayerLists = prayerLists.filter { !it.groupId.isNullOrEmpty() }

      launch(Dispatchers.Main)
      {
        view.loadTodaysPrayersList(todaysPrayerList)
        view.loadPrivatePrayerLists(privatePrayerLists)
        view.loadGroupPrayerLists(groupPrayerLists)
        view.progressBarVisible(false)
      }

      // This runs once the main-thread block is launched, not once it finishes, so history may be
      // updated before the view is filled.
      updateHistory(getString(R.string.prayers_feature_title), view.getWorksheetSectionId(), PrayersScreenType.PRAYER_LISTS)
    }
  }

  fun addPrayerList(title: String)
  {
    launch(errorHandler)
    {
      val prayerList = prayersDao.addPrayerList(title)
      // A null result means no list came back, and no change is announced.
      if (prayerList != null)
      {
        notifyChanged(prayerList.id!!)
      }
    }
  }

  fun deletePrayerList(prayerListId: String)
  {
    launch(errorHandler)
    {
      prayersDao.deletePrayerList(prayerListId)
      notifyChanged(prayerListId)
    }
  }

  fun fetchGroupName(groupId: String, useName: (groupName: String) -> Unit)
  {
    launch(errorHandler)
    {
      val groupName = GroupInfoCache.getGroupName(groupId)
      launch(Dispatchers.Main)
      {
        // If getGroupName returns null, the callback is never invoked.
        groupName?.let(useName)
      }
    }
  }
}
