/*
 * Callback that receives the new ScheduleModel whenever the schedule changes.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import com.solvolio.commonlogos.readingplan.model.ScheduleModel

interface IScheduleChangeListener {
    fun scheduleChanged(schedule: ScheduleModel)
}
