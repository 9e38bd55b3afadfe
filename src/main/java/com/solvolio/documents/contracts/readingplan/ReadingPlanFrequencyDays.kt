/*
 * Holds one flag per weekday for a plan that reads on chosen days, and maps a Calendar day-of-week
 * number to the matching flag.
 */
package com.solvolio.documents.contracts.readingplan

import com.solvolio.utility.KeepForProguard
import java.util.Calendar

/**
 * The days of the week a [ReadingPlanFrequencyMode.SpecificDay] plan reads on.
 */
@KeepForProguard
data class ReadingPlanFrequencyDays(
    val sunday: Boolean,
    val monday: Boolean,
    val tuesday: Boolean,
    val wednesday: Boolean,
    val thursday: Boolean,
    val friday: Boolean,
    val saturday: Boolean
) {
    /**
     * Whether [calendarDay] (a Calendar.DAY_OF_WEEK value) is one of the days.
     */
    fun includes(calendarDay: Int): Boolean = when (calendarDay) {
        // Any number other than SUNDAY to FRIDAY falls to else and reads the saturday flag, so
        // includes(0) or includes(8) also returns saturday.
        Calendar.SUNDAY -> sunday
        Calendar.MONDAY -> monday
        Calendar.TUESDAY -> tuesday
        Calendar.WEDNESDAY -> wednesday
        Calendar.THURSDAY -> thursday
        Calendar.FRIDAY -> friday
        else -> saturday
    }

    companion object {
        @JvmStatic
        fun from(sunday: Boolean, monday: Boolean, tuesday: Boolean, wednesday: Boolean,
                 thursday: Boolean, friday: Boolean, saturday: Boolean) =
            ReadingPlanFrequencyDays(sunday, monday, tuesday, wednesday, thursday, friday, saturday)
    }
}
