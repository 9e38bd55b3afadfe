/*
 * Screen of one prayer shown with its Schedule, plus a progress bar and the worksheet section id.
 */
package com.solvolio.commonlogos.prayers.viewinterface

import com.solvolio.commonlogos.prayers.model.Prayer
import com.solvolio.commonlogos.prayers.model.Schedule

interface IPrayerView : IErrorDisplayer {
    fun loadPrayer(prayer: Prayer, schedule: Schedule)

    fun progressBarVisible(visible: Boolean)

    fun getWorksheetSectionId(): String?
}
