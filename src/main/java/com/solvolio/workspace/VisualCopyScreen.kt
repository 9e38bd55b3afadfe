/*
 * Describes a navigable screen that opens the visual copy modal for one resource and carries its
 * resource id, selected text, data type reference and Bible flag. createFragment packs these
 * values into a Bundle under fixed keys for MainVisualCopyModalFragment. writeToParcel and CREATOR
 * store and restore the same four values in the same order.
 */
package com.solvolio.workspace

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.visualcopy.view.MainVisualCopyModalFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

/**
 * Contains the logic for the Visual Copy screen
 */
class VisualCopyScreen(
    resourceId: String = "",
    selectedText: String? = null,
    dataTypeReference: String? = null,
    isBible: Boolean = false
) : FragmentScreen() {

    override val name = "VisualCopyScreen"

    val resourceId = resourceId
    private val selectedText = selectedText
    val dataTypeReference = dataTypeReference
    private val isBible = isBible

    override val historyTag = "VisualCopyScreen"
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun createFragment(): Fragment {
        val args = Bundle()
        args.putString("ResourceId", resourceId)
        args.putString("SelectedText", selectedText)
        args.putString("DataTypeReference", dataTypeReference)
        args.putBoolean("IsBible", isBible)
        return MainVisualCopyModalFragment.newInstance(args)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resourceId)
        parcel.writeString(selectedText)
        parcel.writeString(dataTypeReference)
        // The flag is stored as a string and restored with toBoolean, which gives true only for
        // "true" in any letter case.
        parcel.writeString(isBible.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VisualCopyScreen> {
        override fun createFromParcel(parcel: Parcel): VisualCopyScreen {
            // Reads must follow the write order. A null resource id comes back as an empty string,
            // and the final read asserts the flag string is non-null.
            return VisualCopyScreen(
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!.toBoolean(),
            )
        }

        override fun newArray(size: Int): Array<VisualCopyScreen?> {
            return arrayOfNulls(size)
        }
    }
}
