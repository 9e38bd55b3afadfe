/*
 * Describes a stateless destination for DevelopmentToolsFragment, created directly rather than in
 * the modal wrapper; the class is public, unlike the internal screens in this package.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.DevelopmentToolsFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class DevelopmentToolsScreen : FragmentScreen() {

    override val name: String = "DevelopmentToolsScreen"

    override val historyTag: String = "DevelopmentToolsScreen"

    /**
     * Combined with the fixed tag, every instance carries the same tag, which is what
     * REMOVE_OTHERS_WITH_SAME_TAG matches on in the history.
     */
    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment = DevelopmentToolsFragment.newInstance()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit

    companion object CREATOR : Parcelable.Creator<DevelopmentToolsScreen> {
        override fun createFromParcel(parcel: Parcel): DevelopmentToolsScreen = DevelopmentToolsScreen()
        override fun newArray(size: Int): Array<DevelopmentToolsScreen?> = arrayOfNulls(size)
    }
}
