/*
 * What PrayerListPresenter needs from the prayer-list screen: list data, dialogs, a progress bar
 * and the worksheet section id.
 */
package com.solvolio.commonlogos.prayers.viewinterface

import com.solvolio.commonlogos.prayers.model.PrayerList

interface IPrayerListView : IErrorDisplayer {
    fun loadPrayerList(prayerList: PrayerList)

    fun deletePrayerRequested(prayerId: String, prayerListId: String)

    fun showNewPrayerDialog(defaultPrayerListId: String, defaultPrayerListTitle: String)

    fun progressBarVisible(visible: Boolean)

    fun getWorksheetSectionId(): String?
}
