package com.solvolio.utility

import android.text.format.DateFormat
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility
import java.util.Calendar
import java.util.Date
import java.util.Locale

object FriendlyDateRenderer {
    /**
     * Renders the date as "Today", "Yesterday" or "Tomorrow" when it falls on one of those days,
     * otherwise as the device's short date, e.g. "4/26/2022"; null gives "".
     */
    fun renderFriendlyDate(date: Date?): String {
        if (date == null) {
            return ""
        }
        val context = ApplicationUtility.getApplicationContext()
        return when (dayOffsetFromToday(date)) {
            0 -> context.getString(R.string.friendly_date_today)
            -1 -> context.getString(R.string.friendly_date_yesterday)
            1 -> context.getString(R.string.friendly_date_tomorrow)
            else -> DateFormat.getDateFormat(context).format(date)
        }
    }

    /**
     * -1, 0 or 1 when the date falls yesterday, today or tomorrow, otherwise null.
     */
    private fun dayOffsetFromToday(date: Date): Int? {
        val day = DateUtility.getToday(Locale.getDefault())
        day.time = date
        day.set(Calendar.HOUR_OF_DAY, 0)
        day.set(Calendar.MINUTE, 0)
        day.set(Calendar.SECOND, 0)
        day.set(Calendar.MILLISECOND, 0)
        return (-1..1).firstOrNull { offset ->
            val candidate = DateUtility.getToday(Locale.getDefault())
            candidate.add(Calendar.DAY_OF_MONTH, offset)
            candidate.timeInMillis == day.timeInMillis
        }
    }
}
