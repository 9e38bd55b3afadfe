/*
 * Reacts to a schedule change, but only when the previous model has both resource info and a plan
 * template; if either is null, nothing happens. It then starts two independent coroutines in the
 * receiver scope, with no order between them. One redraws the input controls, and the other
 * re-dates the existing sessions and shows them.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.updateScheduleChange(
    presenter: NewReadingPlanPresenter,
    prevModel: NewReadingPlanViewModel,
    newSchedule: ScheduleModel
) {
    val resource = prevModel.resourceInfo
    val template = prevModel.planTemplate

    if (resource != null && template != null) {
        this.launch {
            scheduleResourceUpdate(
                resource,
                template,
                presenter,
                prevModel,
                newSchedule
            )
        }

        launch {
            // The start date comes from the previous model, so only the schedule changes and the
            // existing items are adjusted rather than regenerated.
            val updatedItems = presenter.adjustSessionDates(prevModel.sessionItems, newSchedule, prevModel.startDate)
            presenter.updateSessionsView(updatedItems)
        }
    }
}

/** Shows the input controls again with the new schedule, keeping the plan's sharing and start date. */
private suspend fun scheduleResourceUpdate(
    resource: IResourceInfo,
    template: ReadingPlanTemplate,
    presenter: NewReadingPlanPresenter,
    prevModel: NewReadingPlanViewModel,
    newSchedule: ScheduleModel
) {
    presenter.updateInputControlsView(resource, template, newSchedule, prevModel.sharing, prevModel.startDate)
}
