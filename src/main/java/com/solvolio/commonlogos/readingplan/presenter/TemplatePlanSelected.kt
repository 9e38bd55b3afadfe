/*
 * When a template is picked, refreshes the input controls and the session preview for it, keeping
 * the previous model's schedule, sharing and start date. The two updates run as separate
 * coroutines in the caller's scope and may finish in either order. Nothing runs without resource
 * info.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TemplatePlanSelected(
    private val presenter: NewReadingPlanPresenter,
    private val prevModel: NewReadingPlanViewModel,
    private val newTemplatePlan: ReadingPlanTemplate
) {

    fun CoroutineScope.execute() {

        val resourceInfo = prevModel.resourceInfo
        if (resourceInfo != null) {
            // The new template replaces the model's template, but the resource info is still taken
            // from the previous model.
            this@execute.launch { updateTitle(resourceInfo) }
            this@execute.launch { updateSessions(resourceInfo) }
        }
    }

    private suspend fun updateTitle(resourceInfo: IResourceInfo) {
        presenter.updateInputControlsView(
            resourceInfo,
            newTemplatePlan,
            prevModel.schedule,
            prevModel.sharing,
            prevModel.startDate
        )
    }

    private suspend fun updateSessions(resourceInfo: IResourceInfo) {
        // Sessions are rebuilt from the new template with the old schedule and start date, then
        // handed to the view.
        val sessions = presenter.generateReadingSessions(
            resourceInfo,
            newTemplatePlan,
            prevModel.schedule,
            prevModel.startDate
        )
        presenter.updateSessionsView(sessions)
    }
}
