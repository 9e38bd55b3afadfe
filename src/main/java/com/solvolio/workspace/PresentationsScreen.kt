/*
 * Describes a navigation screen with no state for presentation settings. Unlike the workspace
 * modal screens, it returns the settings fragment directly without wrapping it. Its parcel form is
 * empty, and restoring it creates a fresh instance.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.proclaim.PresentationSettingsFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class PresentationsScreen() : FragmentScreen() {
    override fun createFragment(): Fragment
    {
        // The fragment comes from its own factory rather than WorkspaceModalFragment.newInstance,
        // so it is shown without the modal wrapper.
        val fragment = PresentationSettingsFragment.newInstance()
        return fragment
    }

    override val name = "PresentationsScreen"

    override val historyTag: String = "PresentationsScreen"

    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
    }

    companion object CREATOR : Parcelable.Creator<PresentationsScreen> {
        /**
         * No data was written, so nothing is read. Every restored instance is identical.
         */
        override fun createFromParcel(parcel: Parcel): PresentationsScreen
        {
            return PresentationsScreen()
        }

        override fun newArray(size: Int): Array<PresentationsScreen?>
        {
            return arrayOfNulls(size)
        }
    }
}
