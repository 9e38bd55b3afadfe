package com.solvolio.commonlogos.prayers.viewinterface

import com.solvolio.commonlogos.prayers.view.PrayersScreenType

/**
 * The prayers panel that hosts the prayer screens and switches between them.
 */
interface IPrayersControllerFragment {
    fun goToScreen(prayersScreen: PrayersScreenType, id: String?, parentId: String?, navigatedFromId: String?, updateSettings: Boolean)

    fun getWorksheetSectionId(): String
}
