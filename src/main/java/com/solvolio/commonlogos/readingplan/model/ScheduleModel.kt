/*
 * Holds a reading plan's schedule as ten boolean flags and passes it through an Android Parcel.
 * writeToParcel writes each flag as an int, 1 or 0, in constructor order. CREATOR reads them back
 * in that same order and treats any nonzero int as true, so both sides must change together.
 */
package com.solvolio.commonlogos.readingplan.model

import android.os.Parcel
import android.os.Parcelable

data class ScheduleModel(
    val unscheduled: Boolean,
    val everyDay: Boolean,
    val everyWeekday: Boolean,
    val monday: Boolean,
    val tuesday: Boolean,
    val wednesday: Boolean,
    val thursday: Boolean,
    val friday: Boolean,
    val saturday: Boolean,
    val sunday: Boolean
) : Parcelable {

    companion object {
        /**
         * All ten flags are false; UNSCHEDULED copies it, so it differs only in the first flag.
         */
        val NIL_SCHEDULED =
            ScheduleModel(false, false, false, false, false, false, false, false, false, false)
        val UNSCHEDULED = NIL_SCHEDULED.copy(unscheduled = true)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ScheduleModel> {
            // Reads ten ints in constructor parameter order. Reordering here or in writeToParcel
            // would shift values onto the wrong days.
            override fun createFromParcel(source: Parcel) =
                ScheduleModel(
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readInt() != 0
                )

            override fun newArray(size: Int) = arrayOfNulls<ScheduleModel>(size)
        }
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt((if (unscheduled) 1 else 0))
        dest.writeInt((if (everyDay) 1 else 0))
        dest.writeInt((if (everyWeekday) 1 else 0))
        dest.writeInt((if (monday) 1 else 0))
        dest.writeInt((if (tuesday) 1 else 0))
        dest.writeInt((if (wednesday) 1 else 0))
        dest.writeInt((if (thursday) 1 else 0))
        dest.writeInt((if (friday) 1 else 0))
        dest.writeInt((if (saturday) 1 else 0))
        dest.writeInt((if (sunday) 1 else 0))
    }
}
