/*
 * Creates a reading plan from the filled-in view model and then opens it. When a sharing group is
 * set, collaboration is started first, and navigation waits for its result callback.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.devotions.ReadingPlanGenerationUtility
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument

internal class StartReadingPlan(
    private val presenter: NewReadingPlanPresenter,
    private val model: NewReadingPlanViewModel
) {

    fun execute() {

        val resourceInfo = model.resourceInfo
        val planTemplate = model.planTemplate
        // If either value is missing, nothing is created and no navigation happens.
        if (resourceInfo != null && planTemplate != null) {
            // The presenter turns the schedule into a pair, a frequency mode and a day count,
            // which is destructured here.
            val (frequencyMode, frequencyDays) = presenter.scheduleToFrequency(model.schedule)
            // Unscheduled plans get the document's fixed unscheduled start date instead of the
            // date the user picked.
            val startDate = if (model.schedule.unscheduled) ReadingPlanDocument.UNSCHEDULED_START_DATE else model.startDate
            // execute is not a suspend function, so the created plan is returned here directly and
            // used straight away.
            val plan = NewReadingPlanPresenter.readingPlanClient.createReadingPlan(
                resourceInfo,
                planTemplate,
                model.title,
                frequencyMode,
                frequencyDays,
                startDate
            )

            if (model.sharing.groupId != null) {
                ReadingPlanGenerationUtility.startCollaboration(
                    plan.getReadingPlanId(), model.sharing.groupId!!, 3) { success ->
                    if (!success) {
                        // A failed collaboration only notifies the view; it does not stop
                        // navigation.
                        presenter.view.sharingWithGroupFailed()
                    }
                    // This runs for both success and failure, so the new plan is always opened
                    // once the callback fires.
                    presenter.navigateToPlan(plan)
                }
            } else {
                presenter.navigateToPlan(plan)
            }
        }
    }
}
