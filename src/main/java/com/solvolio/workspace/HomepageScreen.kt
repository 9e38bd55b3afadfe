/*
 * Describes a stateless home destination built from HomepageFragment.newInstance() rather than the
 * modal wrapper.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.homepage.HomepageFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class HomepageScreen : FragmentScreen() {

    override val name: String = "HomepageScreen"

    override val historyTag: String = "HomepageScreen"

    /**
     * With the fixed tag, all homepage instances carry the same tag for
     * REMOVE_OTHERS_WITH_SAME_TAG to match on.
     */
    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment = HomepageFragment.newInstance()

    override fun describeContents(): Int = 0

    /**
     * No fields exist, so writing and reading the parcel are both no-ops.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit

    companion object CREATOR : Parcelable.Creator<HomepageScreen> {
        override fun createFromParcel(parcel: Parcel): HomepageScreen = HomepageScreen()
        override fun newArray(size: Int): Array<HomepageScreen?> = arrayOfNulls(size)
    }
}
