/*
 * Navigation screen that opens the highlight style fragment for a text range given by resource,
 * version, length and offset. It can be written to and rebuilt from a Parcel.
 */
package com.solvolio.notestool

import android.os.Parcel
import android.os.Parcelable

import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.notes.view.HighlightStyleFragment

class HighlightStyleScreen(val resourceId: String?, val version: String?, val length: Int, val offset: Int) : FragmentScreen() {
    override val name = "HighlightStyleScreen"
    override val historyTag = "HighlightStyleScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG
    override fun createFragment() = HighlightStyleFragment.newInstance(resourceId, version, length, offset)

    /**
     * The write order here must match the reads in createFromParcel. Both strings may be null and
     * are read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resourceId)
        parcel.writeString(version)
        parcel.writeInt(length)
        parcel.writeInt(offset)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<HighlightStyleScreen> {
        /**
         * Reads both strings, then length, then offset, in the same order they were written.
         */
        override fun createFromParcel(parcel: Parcel) = HighlightStyleScreen(parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<HighlightStyleScreen>(size)
    }
}
