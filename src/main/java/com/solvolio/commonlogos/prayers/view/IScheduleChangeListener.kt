/*
 * Callback contract through which an updated Schedule is delivered.
 */
package com.solvolio.commonlogos.prayers.view

import com.solvolio.commonlogos.prayers.model.Schedule

interface IScheduleChangeListener {
    fun handleScheduleUpdates(schedule: Schedule)
}
