/*
 * Describes the worksheet picker screen by its current tab and opens a WorksheetPickerFragment for
 * it. Only currentTab is written to the parcel, as its enum name, and it is restored with valueOf.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class WorksheetPickerScreen(
    val currentTab: Tab
) : FragmentScreen() {

    enum class Tab {
        LIBRARY,
        TOOLS,
        DOCUMENTS,
        FAVORITES,
    }

    override val name = "WorksheetPickerScreen"

    /**
     * Not written to the parcel, so a screen restored from a parcel always has this set back to
     * false.
     */
    var displayOnlyLibraryTab = false

    override val historyTag = "WorksheetPickerScreen"

    override val historyTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment {
        return WorksheetPickerFragment()
    }

    /**
     * valueOf throws on an unknown name, so renaming a Tab constant breaks restoring parcels
     * written under the old name.
     */
    constructor(parcel: Parcel) : this(
        Tab.valueOf(parcel.readString()!!)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(currentTab.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WorksheetPickerScreen> {
        override fun createFromParcel(parcel: Parcel): WorksheetPickerScreen {
            return WorksheetPickerScreen(parcel)
        }

        override fun newArray(size: Int): Array<WorksheetPickerScreen?> {
            return arrayOfNulls(size)
        }
    }

}
