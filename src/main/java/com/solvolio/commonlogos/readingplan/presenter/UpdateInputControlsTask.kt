/*
 * Passes one set of plan inputs straight to the view's input controls in a single call.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import java.util.Date
import kotlin.jvm.internal.Ref

internal class UpdateInputControlsTask(
    private val presenter: NewReadingPlanPresenter,
    private val resourceInfo: IResourceInfo,
    private val templatePlan: ReadingPlanTemplate,
    private val usableReadingPlanTitle: Ref.ObjectRef<*>,
    private val schedule: ScheduleModel,
    private val sharingGroup: SharingGroup,
    private val startDate: Date
) {

    fun execute() {
        // The cast requires the held element to be a non-null String; any other value makes it
        // throw at run time.
        presenter.view.updateInputControlsView(
            resourceInfo,
            templatePlan,
            usableReadingPlanTitle.element as String,
            schedule,
            sharingGroup,
            startDate
        )
    }
}
