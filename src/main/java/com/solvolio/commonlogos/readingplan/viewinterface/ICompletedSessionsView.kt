/*
 * The completed-sessions screen lists the finished sessions and opens a session's readings. It
 * also reports an invalid plan or an unowned resource.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.commonlogos.readingplan.model.ReadingSessionItem

interface ICompletedSessionsView : ICommonView {
    fun updateView(completedSessionItems: List<ReadingSessionItem>)

    fun invalidReadingPlan()

    fun showReadings(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int)

    fun showUnownedResourceAlert()
}
