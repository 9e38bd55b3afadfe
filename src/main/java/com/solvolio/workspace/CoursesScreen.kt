/*
 * Describes a stateless destination that shows CoursesFragment by passing only its class to
 * WorkspaceModalFragment.newInstance, with no arguments bundle.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.library.resources.view.CoursesFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

internal class CoursesScreen : FragmentScreen() {
    override val name: String = "CoursesScreen"

    override val historyTag: String = "CoursesScreen"

    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    /**
     * Unlike DocumentsScreen, no Bundle is supplied, so CoursesFragment gets no configuration from
     * this screen.
     */
    override fun createFragment(): Fragment = WorkspaceModalFragment.newInstance(CoursesFragment::class)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit

    companion object CREATOR : Parcelable.Creator<CoursesScreen> {
        /**
         * Reads nothing, matching the empty writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): CoursesScreen = CoursesScreen()
        override fun newArray(size: Int): Array<CoursesScreen?> = arrayOfNulls(size)
    }
}
