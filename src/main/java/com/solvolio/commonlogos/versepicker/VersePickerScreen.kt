/*
 * Describes a navigation screen that builds a `VersePickerFragment` from a table-of-contents flag,
 * a resource id and a section id. A non-empty resource id is normalized during construction
 * through a Logos resource URI. The three values are written to and read from the parcel in the
 * same order.
 */
package com.solvolio.commonlogos.versepicker

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.versepicker.view.VersePickerFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class VersePickerScreen(private val showTableOfContents: Boolean, resourceId: String, val sectionId: String) : FragmentScreen() {
    override val historyTag: String = "VersePickerScreen"
    override val name: String = "VersePickerScreen"
    val resourceId: String

    init {
        // An empty id skips URI creation and stays empty.
        if (resourceId.length > 0) {
            // The id is turned into a resource URI and read back, so the stored id is the
            // normalized form. A parceled screen passes this value through here again when it is
            // recreated.
            this.resourceId = LogosUriUtility.getLogosResResourceId(LogosUriUtility.createLogosResUri(resourceId))
        } else {
            this.resourceId = ""
        }
    }

    override val historyTagBehavior: ScreenHistoryTagBehavior
        get() = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment {
        return VersePickerFragment().newInstance(showTableOfContents, resourceId, sectionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // `writeValue` stores the Boolean with a type marker so that `readValue` can restore it.
        dest.writeValue(showTableOfContents)
        dest.writeString(resourceId)
        dest.writeString(sectionId)
    }

    companion object CREATOR : Parcelable.Creator<VersePickerScreen> {
        override fun createFromParcel(parcel: Parcel): VersePickerScreen {
            // The value is cast directly to Boolean, so a null read from the parcel throws here.
            val showTableOfContents = parcel.readValue(ClassLoader.getSystemClassLoader()) as Boolean
            // Missing strings become empty, and an empty resource id skips normalization in
            // `init`.
            val resourceId = parcel.readString() ?: ""
            val sectionId = parcel.readString() ?: ""
            return VersePickerScreen(showTableOfContents, resourceId, sectionId)
        }

        override fun newArray(size: Int): Array<VersePickerScreen?> {
            return arrayOfNulls(size)
        }
    }
}
