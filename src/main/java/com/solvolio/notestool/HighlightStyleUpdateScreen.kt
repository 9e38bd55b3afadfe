/*
 * Navigation screen that opens the highlight style fragment for an existing note under a given
 * title, and can be saved to and restored from a Parcel.
 */
package com.solvolio.notestool

import android.os.Parcel
import android.os.Parcelable

import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.notes.view.HighlightStyleFragment

class HighlightStyleUpdateScreen(val noteId: String, val fragmentTitle: String) : FragmentScreen() {
    override val name = "HighlightStyleUpdateScreen"
    override val historyTag = "HighlightStyleUpdateScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG
    override fun createFragment() = HighlightStyleFragment.newInstance(noteId, fragmentTitle)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noteId)
        parcel.writeString(fragmentTitle)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<HighlightStyleUpdateScreen> {
        /**
         * The non-null assertions hold because writeToParcel writes the two non-null constructor
         * values in this same order. A Parcel with a null in either slot would throw here.
         */
        override fun createFromParcel(parcel: Parcel) = HighlightStyleUpdateScreen(parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<HighlightStyleUpdateScreen>(size)
    }
}
