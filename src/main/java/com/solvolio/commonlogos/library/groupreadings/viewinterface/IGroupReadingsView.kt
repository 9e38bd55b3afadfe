/*
 * The Group Readings screen. It shows a page of plans with a total and a paging flag, empty and
 * progress states, join confirmation, join results and errors.
 */
package com.solvolio.commonlogos.library.groupreadings.viewinterface

import com.solvolio.commonlogos.library.groupreadings.model.GroupReadingInfo

interface IGroupReadingsView {
    fun showEmptyState(isEmpty: Boolean)

    fun showGroupReadings(totalPlans: Int, groupReadingPlans: List<GroupReadingInfo>, isMoreRowsRequest: Boolean)

    fun progressBarVisible(isVisible: Boolean)

    fun confirmConnectToPlan(documentId: String, title: String)

    fun joinedSuccessfully(readingPlanId: String, readingPlanTitle: String, ownsReadingPlanResource: Boolean)

    fun showErrorMessage(message: String)
}
