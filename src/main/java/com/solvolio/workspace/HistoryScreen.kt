/*
 * Describes a history destination, optionally tied to one resource id that is passed to
 * HistoryFragment.newInstance; that id is the only value carried through a parcel.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.HistoryFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class HistoryScreen(
    val resourceId: String = ""
) : FragmentScreen() {

    override val name: String = "HistoryScreen"

    /**
     * Derived from name, so it is HistoryScreen for every instance regardless of resourceId.
     */
    override val historyTag: String = name

    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun createFragment(): Fragment = HistoryFragment.newInstance(resourceId)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resourceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HistoryScreen> {
        override fun createFromParcel(parcel: Parcel) = HistoryScreen(parcel.readString() ?: "")
        override fun newArray(size: Int): Array<HistoryScreen?> = arrayOfNulls(size)
    }
}
