/*
 * Describes a navigation destination that opens the audio library inside WorkspaceModalFragment;
 * it holds no state, so parceling writes nothing and the creator rebuilds a fresh instance.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.library.resources.view.AudioLibraryFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

internal class AudioLibraryScreen : FragmentScreen() {

    override val name: String = "AudioLibraryScreen"

    override val historyTag: String = "AudioLibraryScreen"

    /**
     * IGNORE_TAG here, whereas the homepage, favorites, library and development tools screens
     * choose REMOVE_OTHERS_WITH_SAME_TAG.
     */
    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun createFragment(): Fragment = WorkspaceModalFragment.newInstance(AudioLibraryFragment::class)

    override fun describeContents(): Int = 0

    /**
     * Nothing is written because the class has no fields; createFromParcel likewise reads nothing,
     * so the two stay in step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit

    companion object CREATOR : Parcelable.Creator<AudioLibraryScreen> {
        override fun createFromParcel(parcel: Parcel): AudioLibraryScreen = AudioLibraryScreen()
        override fun newArray(size: Int): Array<AudioLibraryScreen?> = arrayOfNulls(size)
    }
}
