/*
 * The reading-plan screen shows a plan's info and opens a session's readings in a resource
 * fragment. It can also go to the completed sessions.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.commonlogos.readingplan.model.ReadingPlanInfo

interface IReadingPlanView : ICommonView {
    fun updateView(readingPlanInfo: ReadingPlanInfo)

    fun invalidReadingPlan()

    fun showReadingsUsingResourceFragment(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int)

    fun showCompletedSessions()

    fun showUnownedResourceAlert()

    fun openLansavioApp()
}
