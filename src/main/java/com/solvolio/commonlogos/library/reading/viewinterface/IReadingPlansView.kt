/*
 * Shows the in-progress and completed plan lists and marks one document as loading. It navigates
 * to group readings, Read Later, a plan overview or a reading session. It also handles deleting a
 * plan, creating one from an optional resource or template, and sharing a plan with a group.
 */
package com.solvolio.commonlogos.library.reading.viewinterface

import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate

/**
 * The library's Reading tab: the user's reading plans and where they lead.
 */
interface IReadingPlansView {
    fun progressBarVisible(visible: Boolean)

    fun showError(msg: String)

    fun showReadingPlans(plansInProgress: List<ReadingPlansListItemInfo>, completedPlans: List<ReadingPlansListItemInfo>)

    fun setLoadingReadingPlans(loadingDocumentId: String)

    fun navigateToGroupReadings()

    fun navigateToReading(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int)

    fun navigateToReadingPlanOverview(readingPlanId: String, readingPlanTitle: String)

    fun navigateToReadLater()

    fun navigatePlanOverview(readingPlanId: String, readingPlanTitle: String)

    fun deletedReadingPlan(readingPlanId: String)

    /**
     * Both arguments default to null, so the dialog can open without a resource or a template.
     */
    fun showNewReadingPlanDialog(resource: IResourceInfo? = null, template: ReadingPlanTemplate? = null)

    fun sharePlan(readingPlanId: String)

    fun updateToShowGroup(readingPlanId: String?)

    fun sharingWithGroupFailed()
}
