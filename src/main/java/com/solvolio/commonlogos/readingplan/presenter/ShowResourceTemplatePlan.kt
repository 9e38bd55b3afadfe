/*
 * Looks up the resource and chooses its template. If the resource info exists, it then launches
 * two coroutines: one draws the input controls, and the other generates fresh reading sessions
 * from scratch and shows them.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.digitallibrary.IResourceInfoUtility
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.showResourceAndCheckForTemplatePlan(
    presenter: NewReadingPlanPresenter,
    resourceId: String,
    templateId: String?,
    schedule: ScheduleModel,
    sharingGroup: SharingGroup,
    startDate: Date
) {
    val resourceInfo = presenter.getResourceInfo(resourceId)
    val templateUtil = NewReadingPlanPresenter.templatesUtil
    // A requested template is only used for Bible-like resources; otherwise the resource's default applies.
    val template =
        if (templateId != null && !templateId.isBlank() && IResourceInfoUtility.isBibleLike(resourceInfo))
            templateUtil.getTemplate(templateId)
        else templateUtil.getDefaultTemplate(resourceId)

    // This throws in the caller before any coroutine starts. The template is looked up first, so a
    // missing template fails even when the resource info is null.
    if (template == null) {
        throw RuntimeException("Template could not be found")
    }

    // A null resource info ends the call quietly, with neither view updated.
    resourceInfo?.let {
        launch { presenter.updateInputControlsView(resourceInfo, template, schedule, sharingGroup, startDate) }
        launch {
            val updatedItems = presenter.generateReadingSessions(resourceInfo, template, schedule, startDate)
            presenter.updateSessionsView(updatedItems)
        }
    }
}
