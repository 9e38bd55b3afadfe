/*
 * Redraws the input controls for a new start date, keeping the schedule and sharing from the
 * previous model, and suspends until the presenter's update returns.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import java.util.Date

internal suspend fun NewReadingPlanPresenter.updateStartDateInputControls(
    resourceInfo: IResourceInfo,
    template: ReadingPlanTemplate,
    prevModel: NewReadingPlanViewModel,
    newStartDate: Date
) {
    updateInputControlsView(resourceInfo, template, prevModel.schedule, prevModel.sharing, newStartDate)
}
