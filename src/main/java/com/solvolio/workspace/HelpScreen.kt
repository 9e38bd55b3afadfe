/*
 * Describes a stateless destination that creates HelpFragment directly, with IGNORE_TAG history
 * behavior and an empty parcel form.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.HelpFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

internal class HelpScreen : FragmentScreen() {

    override val name: String = "HelpScreen"

    override val historyTag: String = "HelpScreen"

    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun createFragment(): Fragment =  HelpFragment.newInstance()

    override fun describeContents(): Int = 0

    /**
     * Nothing is written, so createFromParcel builds a HelpScreen without consuming any data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit

    companion object CREATOR : Parcelable.Creator<HelpScreen> {
        override fun createFromParcel(parcel: Parcel): HelpScreen = HelpScreen()
        override fun newArray(size: Int): Array<HelpScreen?> = arrayOfNulls(size)
    }
}
