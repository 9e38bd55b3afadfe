/*
 * The new-reading-plan form: the select* calls open a picker for each input, and
 * updateInputControlsView shows the current choices. The sessions list shows the plan's sessions
 * and has its own busy indicator.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.IReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.SessionInfo
import java.util.Date

interface INewReadingPlanView : ICommonView {
    fun selectResource()

    fun selectTemplatePlan(resourceId: String)

    fun selectSchedule()

    fun selectStartDate()

    fun selectSharing()

    /**
     * The resource, template plan and title may be absent, but a schedule, sharing group and start
     * date are always passed.
     */
    fun updateInputControlsView(
        resourceInfo: IResourceInfo?,
        templatePlan: ReadingPlanTemplate?,
        title: String?,
        scheduleModel: ScheduleModel,
        sharingGroup: SharingGroup,
        startDate: Date
    )

    fun updateSessionsView(sessions: List<SessionInfo>)

    fun sessionsProgressBarVisible(visible: Boolean)

    fun navigateToNewReadingPlan(readingPlan: IReadingPlanDocument)

    fun sharingWithGroupFailed()
}
