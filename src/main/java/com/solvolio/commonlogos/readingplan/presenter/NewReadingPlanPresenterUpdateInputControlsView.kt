/*
 * Builds the default title for a new reading plan from the chosen resource, template and schedule,
 * then sends it with the other inputs to the presenter's view. The title work runs in the caller's
 * context, and only the view update is launched on the main dispatcher.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.updateInputControlsView(
    presenter: NewReadingPlanPresenter,
    resourceInfo: IResourceInfo?,
    templatePlan: ReadingPlanTemplate?,
    schedule: ScheduleModel,
    sharingGroup: SharingGroup,
    startDate: Date
) = run {
    // Stays null unless both a resource and a template are given, and the view then receives a
    // null title.
    var plansTitle: String? = null
    if (resourceInfo != null && templatePlan != null) {

        // Only a template with no id, whose title matches the all-Bible template string and whose
        // schedule is every day, gets the one-year title built from the resource title.
        if (templatePlan.templateId == null && templatePlan.title == getString(R.string.reading_plan_template_all_bible_title) && schedule.everyDay) {
            plansTitle = getString(
                R.string.reading_plan_one_year_title,
                resourceInfo.title
            )
        } else {
            plansTitle = if (templatePlan.templateId != null) templatePlan.title else resourceInfo.title
        }

        // The !! throws if no document manager is available, before the view is updated.
        val documentManager = CommonLogosServices.getDocumentManager()!!
        plansTitle = documentManager.generateUniqueDocumentTitle(
            plansTitle,
            "",
            ReadingPlanDocument.getDocumentKind()
        )
    }

    launch(Dispatchers.Main) {
        presenter.view.updateInputControlsView(resourceInfo, templatePlan, plansTitle, schedule, sharingGroup, startDate)
    }
}
