/*
 * Mutable form state for a new reading plan, covering its title, resource, template, schedule,
 * start date, sharing group and session list.
 */
package com.solvolio.commonlogos.readingplan.model

import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.utility.DateUtility
import java.util.Date

/**
 * Every property has a default, so a no-argument instance is untitled, unscheduled, starts today
 * and has no resource, template or sessions.
 */
data class NewReadingPlanViewModel(
    var title: String = "",
    var resourceInfo: IResourceInfo? = null,
    var planTemplate: ReadingPlanTemplate? = null,
    var schedule: ScheduleModel = ScheduleModel.UNSCHEDULED,
    var startDate: Date = DateUtility.getToday(),
    var sharing: SharingGroup = SharingGroup(),
    var sessionItems: List<SessionInfo> = listOf(),
    var titleEditedByUser: Boolean = false
)
