/*
 * View for adding a prayer: a list picker with one position preselected, plus errors.
 */
package com.solvolio.commonlogos.prayers.viewinterface

import com.solvolio.commonlogos.prayers.model.PrayerList

interface IAddPrayerView : IErrorDisplayer {
    fun showSelectPrayerListDialog(prayerLists: List<PrayerList>, selected: Int)
}
