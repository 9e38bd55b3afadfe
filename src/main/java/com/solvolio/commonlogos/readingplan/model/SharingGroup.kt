/*
 * Carries an optional group id and name through a Parcel in a fixed order: presence marker, id if
 * present, then name. The marker lets a null id survive the round trip.
 */
package com.solvolio.commonlogos.readingplan.model

import android.os.Parcel
import android.os.Parcelable

data class SharingGroup(
    val groupId: Int? = null,
    val groupName: String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharingGroup> = object :
            Parcelable.Creator<SharingGroup> {
            // The id is read only when the marker is nonzero. A null id uses one int and a set id
            // uses two.
            override fun createFromParcel(source: Parcel) = SharingGroup(
                if (source.readInt() != 0) source.readInt() else null,
                source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<SharingGroup>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null id is written as a single 0 marker; otherwise a 1 marker followed by the value
        if (groupId != null) {
            dest.writeInt(1)
            dest.writeInt(groupId)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(groupName)
    }
}
