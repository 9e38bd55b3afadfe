/*
 * Describes a navigation screen with a fixed name and history tag whose only job is to create
 * ImageUploadTestFragment. It carries no state, so parceling writes nothing and restoring builds a
 * fresh instance.
 */
package com.solvolio.commonlogos.developer

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class ImageUploadTestScreen : FragmentScreen() {

    override val name: String
        get() = "ImageUploadTestScreen"

    override val historyTag: String?
        get() = "ImageUploadTestScreen"

    override val historyTagBehavior: ScreenHistoryTagBehavior
        get() = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun createFragment(): Fragment {
        return ImageUploadTestFragment.newInstance()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nothing is written because the screen has no fields; createFromParcel reads nothing to
     * match.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<ImageUploadTestScreen> {
        /**
         * A new instance is equivalent to the parceled one, since every property is a constant.
         */
        override fun createFromParcel(parcel: Parcel): ImageUploadTestScreen {
            return ImageUploadTestScreen()
        }

        override fun newArray(size: Int): Array<ImageUploadTestScreen?> {
            return arrayOfNulls(size)
        }
    }
}
