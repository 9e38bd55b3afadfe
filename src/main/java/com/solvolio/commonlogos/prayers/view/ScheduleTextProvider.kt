package com.solvolio.commonlogos.prayers.view

import androidx.annotation.PluralsRes
import com.lansavio.prayersapi.models.PrayerFrequencyDayOfWeek
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterKind
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.utility.FriendlyDateRenderer
import com.solvolio.utility.android.ApplicationUtility
import java.text.DateFormatSymbols
import java.util.Date

/**
 * This class centralizes the language for the schedule selection screens.
 */
class ScheduleTextProvider {

    /**
     * Converts the repeat pattern into text.
     * @param limiterKind The limiter kind to display.
     * @return the text for the repeat pattern to show.
     **/
    fun getRepeatKindText(limiterKind: PrayerFrequencyLimiterKind): Int {

        // Returns a string resource id, not text. These are the same ids that
        // getRepeatKindTextValues resolves.
        return when (limiterKind) {
            PrayerFrequencyLimiterKind.DAY -> R.string.prayers_schedule_daily
            PrayerFrequencyLimiterKind.WEEK -> R.string.prayers_schedule_weekly
            PrayerFrequencyLimiterKind.MONTH -> R.string.prayers_schedule_monthly
            PrayerFrequencyLimiterKind.YEAR -> R.string.prayers_schedule_yearly
        }
    }

    /**
     * Gets all the valus for the repeat PrayerFrequencyLimiterKind values and their corresponding text values.
     */
    fun getRepeatKindTextValues(): List<Pair<String, PrayerFrequencyLimiterKind>> {
        return listOf(
            Pair(getString(R.string.prayers_schedule_daily), PrayerFrequencyLimiterKind.DAY),
            Pair(getString(R.string.prayers_schedule_weekly), PrayerFrequencyLimiterKind.WEEK),
            Pair(getString(R.string.prayers_schedule_monthly), PrayerFrequencyLimiterKind.MONTH),
            Pair(getString(R.string.prayers_schedule_yearly), PrayerFrequencyLimiterKind.YEAR),
        )
    }

    /**
     * Converts the "days/weeks/etc." section into text. Looks like "week(s)/month(s)" and the rest.
     * @param interval The interval to display.
     * @param limiterKind The limiter kind to display.
     * @return the text for the interval to show.
     */
    fun getIntervalText(interval: Int, limiterKind: PrayerFrequencyLimiterKind): String {

        return when (limiterKind) {
            PrayerFrequencyLimiterKind.DAY ->
                getQtyString(R.plurals.prayer_schedule_days, interval)
            PrayerFrequencyLimiterKind.WEEK ->
                getQtyString(R.plurals.prayer_schedule_weeks, interval)
            PrayerFrequencyLimiterKind.MONTH ->
                getQtyString(R.plurals.prayer_schedule_months, interval)
            PrayerFrequencyLimiterKind.YEAR ->
                getQtyString(R.plurals.prayer_schedule_years, interval)
        }
    }

    /**
     * Gets all the values for interval field and their corresponding text values.
     * @param limiterKind The limiter kind to display.
     */
    fun getIntervalTextValues(limiterKind: PrayerFrequencyLimiterKind): List<Pair<String, Int>> {
        // Only intervals 1 through 10 are offered. Each label takes its plural form from its own
        // number.
        return (1..10).map {
            Pair(getIntervalText(it, limiterKind), it)
        }
    }

    companion object {

        /**
         * Resolved once, when the companion is first used. FIRST_TO_FIFTH is read from it at that
         * same moment.
         */
        private val resources = ApplicationUtility.getApplicationContext().resources

        /**
         * Strings ordinal number names
         */
        val FIRST_TO_FIFTH = resources.getStringArray(R.array.ordinals)

        /**
         * Gets a list of days starting with Sunday,day 1.
         */
        private val DAYS = listOf(1, 2, 3, 4, 5, 6, 7)

        /**
         * Find the day names in the user's locale.
         */
        fun getDayNames(): Array<String> {
            // weekdays is indexed by day 1 to 7 from Sunday, so the result is 0-based: index 0 is
            // Sunday's full name.
            return DAYS.map { DateFormatSymbols().weekdays[it] }.toTypedArray()
        }
    }

    /**
     * Converts the schedule repeat "On" section into text. Looks like
     * "Mon/Fri" and the rest.
     * @param weekOn A list of the days while weekly.
     * @param isMonthOnMonthDayNumber The repeat "On" selected a specific day-of-month number
     * while monthly.
     * @param monthOnMonthDayNumber Selected month day number for specific day-of-month number option
     * while monthly. This must be set when isMonthOnMonthDayNumber is true.
     * @param monthOnWeekNo The selected week number while monthly.
     * @param monthOnWeekDay The selected day while repeating monthly.
     * @param limiterKind The selected repeat pattern.
     */
    fun getOnText(
        weekOn: List<PrayerFrequencyDayOfWeek>,
        isMonthOnMonthDayNumber: Boolean,
        monthOnMonthDayNumber: Int,
        monthOnWeekNo: Int,
        monthOnWeekDay: Int,
        limiterKind: PrayerFrequencyLimiterKind
    ): String {

        return when (limiterKind) {
            // Daily and yearly schedules have no "On" part.
            PrayerFrequencyLimiterKind.DAY, PrayerFrequencyLimiterKind.YEAR -> ""
            PrayerFrequencyLimiterKind.WEEK -> {
                // Short day names joined by "/", e.g. "Mon/Fri". An empty weekOn gives "".
                weekOn.map {
                    dayOfWeekName(it, true)
                }.joinToString("/")
            }

            PrayerFrequencyLimiterKind.MONTH ->
                getMonthOnText(
                    isMonthOnMonthDayNumber = isMonthOnMonthDayNumber,
                    monthOnMonthDayNumber = monthOnMonthDayNumber,
                    monthOnWeekNo = monthOnWeekNo,
                    monthOnWeekDay = monthOnWeekDay
                )
        }
    }

    private fun getMonthOnText(
        isMonthOnMonthDayNumber: Boolean,
        monthOnMonthDayNumber: Int,
        monthOnWeekNo: Int,
        monthOnWeekDay: Int
    ): String {
        return if (isMonthOnMonthDayNumber) {
            resources.getString(
                R.string.prayers_schedule_monthly_day_n,
                monthOnMonthDayNumber
            )
        } else {
            // monthOnWeekNo is 1-based: 2 reads the second ordinals entry, and 0 or a value past
            // the array's end throws. monthOnWeekDay is 0-based from Sunday.
            val daySequence = FIRST_TO_FIFTH[monthOnWeekNo - 1]
            "$daySequence ${getDayNames()[monthOnWeekDay]}"
        }
    }

    /**
     * Gets all the week day names and maps them to their unique values.
     */
    fun getWeekOnTextValues(): List<Pair<String, PrayerFrequencyDayOfWeek>> {
        // One full-name entry per enum constant, in declaration order.
        return PrayerFrequencyDayOfWeek.values().map {
            Pair(dayOfWeekName(it), it)
        }.toList()
    }

    /**
     * Converts the "From" section into text. Looks like "4/26/2022" and the rest.
     * @param from The "from" date selected.
     */
    fun getFromText(from: Date): String {
        return FriendlyDateRenderer.renderFriendlyDate(from)
    }

    /**
     * Converts the "Until" section into text. Looks like "forever" or "4/26/2022" and the rest.
     * @param until The "until" date or null selected.
     * @return Specific "until" date or the text "forever" if null.
     */
    fun getUntilText(until: Date?): String {
        // A null until means no end date.
        return until?.let { FriendlyDateRenderer.renderFriendlyDate(it) }
            ?: getString(R.string.prayers_forever)
    }

    /**
     * Gets the day name for the locale.
     * @param day The PrayerFrequencyDayOfWeek value to use.
     * @param shortName When true to show short day name.
     */
    private fun dayOfWeekName(day: PrayerFrequencyDayOfWeek, shortName: Boolean = false): String {
        val names = if (shortName) {
            // A new DateFormatSymbols is built on each call, so names follow the default locale at
            // call time.
            DateFormatSymbols().shortWeekdays
        } else {
            DateFormatSymbols().weekdays
        }

        // Index 0 of the weekdays arrays is empty and Sunday is 1, so ordinal + 1 assumes the enum
        // declares Sunday first. The elvis covers a null element.
        return names[day.ordinal + 1] ?: ""
    }

    /**
     * Helper to get the correct plural string of the prayer schedule.
     */
    private fun getQtyString(@PluralsRes rId: Int, qty: Int): String {
        // qty is passed twice: once to pick the plural form and once as the format argument, so 3
        // picks the plural form and fills in "3".
        return resources.getQuantityString(rId, qty, qty)
    }
}
