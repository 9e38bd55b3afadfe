/*
 * Re-dates the previous session items using the existing schedule and the new start date, then
 * shows them; sessions are adjusted, not generated again.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import java.util.Date

internal suspend fun NewReadingPlanPresenter.updateStartDateSessions(
    prevModel: NewReadingPlanViewModel,
    newStartDate: Date
) {
    val updatedItems = adjustSessionDates(prevModel.sessionItems, prevModel.schedule, newStartDate)
    updateSessionsView(updatedItems)
}
