package com.solvolio.commonlogos.readingplan.model

import java.util.Calendar
import java.util.Locale

/**
 * The days of the week, Monday first, with their names in the current locale.
 */
enum class DayOfWeek(private val calendarDay: Int) {
    Monday(Calendar.MONDAY),
    Tuesday(Calendar.TUESDAY),
    Wednesday(Calendar.WEDNESDAY),
    Thursday(Calendar.THURSDAY),
    Friday(Calendar.FRIDAY),
    Saturday(Calendar.SATURDAY),
    Sunday(Calendar.SUNDAY);

    val longDayName: String
        get() {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.DAY_OF_WEEK, calendarDay)
            return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) ?: name
        }
}
