/*
 * Describes a navigation screen that opens `BibleReferencePickerFragment` inside a modal workspace
 * fragment and passes the title under the "FragmentTitle" argument. The title is the only state
 * written to the parcel, so a recreated screen shows the same title. Opening it drops other
 * history entries that carry the same tag.
 */
package com.solvolio.commonlogos.versepicker

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.versepicker.view.BibleReferencePickerFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import com.solvolio.workspace.WorkspaceModalFragment

class BibleReferencePickerScreen(private val title: String) : FragmentScreen() {
    private val mHistoryTag: String = "BibleReferencePickerScreen"
    private val mName: String = "BibleReferencePickerScreen"
    override val historyTag: String
        get() = mHistoryTag

    override val name: String
        get() = mName

    override val historyTagBehavior: ScreenHistoryTagBehavior
        get() = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment {
        val args = Bundle()
        args.putString("FragmentTitle", title)
        return WorkspaceModalFragment.newInstance(BibleReferencePickerFragment::class, args)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
    }

    /**
     * Reads the title in the order `writeToParcel` wrote it. A null string becomes an empty title,
     * so the constructor always gets a non-null value.
     */
    companion object CREATOR : Parcelable.Creator<BibleReferencePickerScreen> {
        override fun createFromParcel(parcel: Parcel): BibleReferencePickerScreen {
            var readString = parcel.readString()
            if (readString == null) {
                readString = ""
            }
            return BibleReferencePickerScreen(readString)
        }

        override fun newArray(size: Int): Array<BibleReferencePickerScreen?> {
            return arrayOfNulls(size)
        }
    }
}
