/*
 * Describes a navigation screen with no state that shows the reference scanner fragment directly,
 * without a modal wrapper. Parceling writes nothing, and restoring always creates a new instance.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.referencescanner.view.ReferenceScannerFragment

class ReferenceScannerScreen : FragmentScreen() {
    override fun createFragment(): Fragment
    {
        // A plain constructor call with no arguments, so the fragment starts with no bundle from
        // this screen.
        return ReferenceScannerFragment()
    }

    override val name = "ReferenceScannerScreen"

    override val historyTag: String = "ReferenceScannerScreen"

    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
    }

    companion object CREATOR : Parcelable.Creator<ReferenceScannerScreen> {
        override fun createFromParcel(parcel: Parcel): ReferenceScannerScreen
        {
            return ReferenceScannerScreen()
        }

        override fun newArray(size: Int): Array<ReferenceScannerScreen?>
        {
            return arrayOfNulls(size)
        }
    }
}
