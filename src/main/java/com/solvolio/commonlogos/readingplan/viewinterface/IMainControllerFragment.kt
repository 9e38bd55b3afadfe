package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType

/**
 * The reading-plan worksheet that hosts the plan screens and moves between them.
 */
interface IMainControllerFragment {
    fun getWorksheetSectionId(): String

    fun progressBarVisible(visible: Boolean)

    /**
     * Only the screen type, plan id and title need to be passed. By default the worksheet settings
     * are updated, the move is animated, session 0 is used and readingIndex is -1.
     */
    fun goToScreen(
        screenType: ReadingPlanScreenType,
        readingPlanId: String?,
        readingPlanTitle: String?,
        updateWorksheetSettings: Boolean = true,
        disableAnim: Boolean = false,
        sessionIndex: Int = 0,
        readingIndex: Int = -1
    )

    fun showReadingPlanResourceFragment(readingPlanId: String, sessionIndex: Int, readingIndex: Int, disableAnim: Boolean)
}
