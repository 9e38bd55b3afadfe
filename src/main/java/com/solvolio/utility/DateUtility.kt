package com.solvolio.utility

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object DateUtility {
    private val ISO_8601_PATTERN = Regex(
        """(\d{4})-(\d{2})-(\d{2})(?:[T ](\d{2}):(\d{2})(?::(\d{2})(?:[.,](\d+))?)?)?\s*(Z|[+-]\d{2}:?\d{2})?""")

    /**
     * The start of today in the default time zone.
     */
    val today: Date
        @JvmName("today") get() = getToday()

    /**
     * The start of today in the default time zone.
     */
    fun getToday(): Date {
        return getToday(Locale.getDefault()).time
    }

    /**
     * A calendar for the locale set to the start of today in the default time zone.
     */
    fun getToday(locale: Locale): Calendar {
        val calendar = Calendar.getInstance(locale)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    /**
     * The date as "yyyy-MM-dd" in the default time zone, e.g. "2022-04-26".
     */
    fun toDayString(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
    }

    /**
     * Formats the date as ISO 8601: with dateOnly its calendar day in the default time zone, e.g.
     * "2022-04-26", otherwise the UTC time to the millisecond, e.g. "2022-04-26T17:05:09.123Z".
     */
    @JvmStatic
    fun toIso8601(date: Date, dateOnly: Boolean): String {
        if (dateOnly) {
            return toDayString(date)
        }
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(date)
    }

    /**
     * Parses an ISO 8601 date or date and time, such as "2022-04-26", "2022-04-26T17:05:09Z" or
     * "2022-04-26T10:05:09.1234567-07:00"; a time without a zone is local. Returns null for null
     * or text in any other form.
     */
    fun parseIso8601(text: String?): Date? {
        val match = text?.trim()?.let { ISO_8601_PATTERN.matchEntire(it) } ?: return null
        val groups = match.groupValues
        val zone = groups[8]
        val timeZone = when {
            zone.isEmpty() -> TimeZone.getDefault()
            zone == "Z" -> TimeZone.getTimeZone("UTC")
            else -> TimeZone.getTimeZone("GMT" + zone.substring(0, 3) + ":" + zone.takeLast(2))
        }
        val calendar = GregorianCalendar(timeZone)
        calendar.clear()
        calendar.isLenient = false
        calendar.set(groups[1].toInt(), groups[2].toInt() - 1, groups[3].toInt(),
            groups[4].ifEmpty { "0" }.toInt(), groups[5].ifEmpty { "0" }.toInt(), groups[6].ifEmpty { "0" }.toInt())
        calendar.set(Calendar.MILLISECOND, (groups[7] + "000").substring(0, 3).toInt())
        return try {
            calendar.time
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Reads the calendar day at the start of the text, e.g. "2022-04-26" or
     * "2022-04-26T00:00:00Z", as the start of that day in the default time zone.
     */
    fun parseDay(text: String): Date {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text)!!
    }
}
