/*
 * Describes a stateless navigation destination whose fragment comes straight from
 * CommunityNotesToolFragment.newInstance(), not wrapped in WorkspaceModalFragment as the audio
 * library, courses, documents and favorites screens are.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.communitynotes.CommunityNotesToolFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class CommunityNotesScreen : FragmentScreen() {

    override val name: String = "CommunityNotesScreen"

    override val historyTag: String = "CommunityNotesScreen"

    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun createFragment(): Fragment = CommunityNotesToolFragment.newInstance()

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit

    companion object CREATOR : Parcelable.Creator<CommunityNotesScreen> {
        /**
         * The parcel holds no data, so restoring always yields a new screen that behaves like the
         * one written.
         */
        override fun createFromParcel(parcel: Parcel): CommunityNotesScreen = CommunityNotesScreen()
        override fun newArray(size: Int): Array<CommunityNotesScreen?> = arrayOfNulls(size)
    }
}
