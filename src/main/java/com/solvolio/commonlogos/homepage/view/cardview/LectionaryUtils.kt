/*
 * Formats a lectionary date for display, using a long weekday name in the given locale for dates a
 * few days ahead and FriendlyDateRenderer for all others.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import com.solvolio.utility.DateUtility
import com.solvolio.utility.FriendlyDateRenderer

import java.util.Calendar
import java.util.Date
import java.util.Locale

fun convertDateToFriendlyDateFormat(date: Date, locale: Locale): String {
    val todayCal = DateUtility.getToday(locale)
    return if (shouldUseWeekdayName(date, todayCal)) {
        // Reuses the calendar that shouldUseWeekdayName already overwrote, setting it to the date
        // so its weekday can be read.
        todayCal.time = date
        return todayCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale) ?: "Error"
    } else {
        FriendlyDateRenderer.renderFriendlyDate(date)
    }
}

// Dates two to seven whole days ahead of now are shown by weekday name.
private fun shouldUseWeekdayName(date: Date, cal: Calendar): Boolean {
    cal.time = date
    val endDate = cal.time
    cal.time = Date()
    val startDate = cal.time
    // Integer division truncates, so 47 hours ahead gives 1 and is not shown by weekday; past
    // dates give zero or less.
    val daysBetweenStartAndEnd = (endDate.time - startDate.time) / (1000 * 60 * 60 * 24)

    return daysBetweenStartAndEnd in 2..7
}
