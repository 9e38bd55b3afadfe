/*
 * Holds one prayer's repeat rule and copies it field by field through an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel must read and write the same fields in the same
 * order, with the same encodings, or the fields after the first mismatch come back wrong. DEFAULT
 * gives a new schedule that repeats every day, starting today.
 */
package com.solvolio.commonlogos.prayers.model

import android.os.Parcel
import android.os.Parcelable
import com.lansavio.prayersapi.models.PrayerFrequencyDayOfWeek
import com.lansavio.prayersapi.models.PrayerFrequencyLimiterKind
import com.solvolio.utility.DateUtility
import java.util.Calendar
import java.util.Date

data class Schedule(
    val isScheduled: Boolean,
    val limiterKind: PrayerFrequencyLimiterKind,
    val interval: Int,
    val from: Date,
    val until: Date?,
    val weekOn: List<PrayerFrequencyDayOfWeek>,
    val isMonthOnMonthDayNumber: Boolean,
    val monthOnMonthDayNumber: Int,
    val monthOnWeekNo: Int,
    val monthOnWeekDay: Int
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Booleans are written as 1 or 0 and enums by name, and both sides of the parcel depend on
     * these encodings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isScheduled) 1 else 0)
        dest.writeString(limiterKind.name)
        dest.writeInt(interval)
        dest.writeSerializable(from)
        dest.writeSerializable(until)
        // The count comes before the names so the reader knows how many strings to take; for an
        // empty list only 0 is written.
        dest.writeInt(weekOn.size)
        weekOn.forEach {
            dest.writeString(it.name)
        }
        dest.writeInt(if (isMonthOnMonthDayNumber) 1 else 0)
        dest.writeInt(monthOnMonthDayNumber)
        dest.writeInt(monthOnWeekNo)
        dest.writeInt(monthOnWeekDay)
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one picks an enum constant
     * by its position. For example, Tuesday (3) picks values()[2].
     */
    companion object {
        // Must be initialized before DEFAULT, which uses it
        val PRAYER_FREQUENCY_DAY_TODAY = PrayerFrequencyDayOfWeek.values()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]

        /**
         * Companion values are computed once, when the class loads, so "today" and its weekday
         * stay fixed for the life of the process.
         */
        val DEFAULT = Schedule(
            true, PrayerFrequencyLimiterKind.DAY, 1, DateUtility.getToday(), null, listOf(
                PRAYER_FREQUENCY_DAY_TODAY), true, 1, 1, 0)

        @JvmField val CREATOR = object : Parcelable.Creator<Schedule> {
            override fun createFromParcel(src: Parcel): Schedule {
                val isScheduled = src.readInt() != 0
                // valueOf throws if the parcel holds a name that this enum does not have.
                val limiterKind = PrayerFrequencyLimiterKind.valueOf(src.readString()!!)
                val interval = src.readInt()
                val from = src.readSerializable() as Date
                // A null until written by writeSerializable reads back as null, so the nullable
                // cast keeps schedules that have no end date.
                val until = src.readSerializable() as Date?
                val weekOn = (0 until src.readInt()).map {
                    PrayerFrequencyDayOfWeek.valueOf(src.readString()!!)
                }
                val isMonthOnMonthDayNumber = src.readInt() != 0
                val monthOnMonthDayNumber = src.readInt()
                val monthOnWeekNo = src.readInt()
                val monthOnWeekDay = src.readInt()

                return Schedule(
                    isScheduled, limiterKind, interval, from, until, weekOn, isMonthOnMonthDayNumber,
                    monthOnMonthDayNumber, monthOnWeekNo, monthOnWeekDay)
            }

            override fun newArray(size: Int): Array<Schedule?> {
                return arrayOfNulls(size)
            }
        }
    }
}
