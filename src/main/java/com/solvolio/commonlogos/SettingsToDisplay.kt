/*
 * Carries four flags for which display settings to show between Android components as a
 * Parcelable, each false by default. writeToParcel writes each flag as an int, 1 or 0, and CREATOR
 * reads them back in the same order, so the field order in both places must match.
 */
package com.solvolio.commonlogos

import android.os.Parcel
import android.os.Parcelable

data class SettingsToDisplay(
    val theme: Boolean = false,
    val textScale: Boolean = false,
    val primaryFont: Boolean = false,
    val keepDisplayOn: Boolean = false
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(theme.toInt())
        dest.writeInt(textScale.toInt())
        dest.writeInt(primaryFont.toInt())
        dest.writeInt(keepDisplayOn.toInt())
    }

    companion object {
        private fun Boolean.toInt() = if (this) 1 else 0

        @JvmField
        val CREATOR = object : Parcelable.Creator<SettingsToDisplay> {
            override fun createFromParcel(source: Parcel) = SettingsToDisplay(
                theme = source.readInt().asBoolean(),
                textScale = source.readInt().asBoolean(),
                primaryFont = source.readInt().asBoolean(),
                keepDisplayOn = source.readInt().asBoolean()
            )

            override fun newArray(size: Int) = arrayOfNulls<SettingsToDisplay>(size)

            // Any non-zero int reads as true.
            private fun Int.asBoolean() = this != 0
        }
    }
}
