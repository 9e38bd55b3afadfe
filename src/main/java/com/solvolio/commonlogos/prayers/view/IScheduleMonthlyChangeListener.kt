/*
 * Callback contract passing a monthly selection as a flag, a month day, a week number and a
 * weekday.
 */
package com.solvolio.commonlogos.prayers.view

interface IScheduleMonthlyChangeListener {

    fun handleScheduleMonthlyUpdates(isMonthDayNumber: Boolean, monthDay: Int, weekNo: Int, weekDay: Int)
}
