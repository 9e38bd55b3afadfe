/*
 * Screen of all prayer lists, showing Today's, private and group lists separately, plus progress.
 */
package com.solvolio.commonlogos.prayers.viewinterface

import com.solvolio.commonlogos.prayers.model.PrayerList

interface IPrayerListsView : IErrorDisplayer {
    fun loadTodaysPrayersList(prayerList: PrayerList)

    fun loadPrivatePrayerLists(prayerLists: List<PrayerList>)

    fun loadGroupPrayerLists(prayerLists: List<PrayerList>)

    fun progressBarVisible(visible: Boolean)

    fun getWorksheetSectionId(): String?
}
