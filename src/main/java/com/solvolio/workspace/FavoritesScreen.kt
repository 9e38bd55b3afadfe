/*
 * Describes a stateless destination showing FavoritesFragment inside WorkspaceModalFragment, using
 * REMOVE_OTHERS_WITH_SAME_TAG as its history rule.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.FavoritesFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

internal class FavoritesScreen : FragmentScreen() {

    override val name: String = "FavoritesScreen"

    override val historyTag: String = "FavoritesScreen"

    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment = WorkspaceModalFragment.newInstance(FavoritesFragment::class)

    override fun describeContents(): Int = 0

    /**
     * Takes a nullable Parcel, unlike the other screens, and ignores it because this screen has no
     * state to save.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) = Unit

    companion object CREATOR : Parcelable.Creator<FavoritesScreen> {
        /**
         * Returns a new screen without reading, matching the empty write.
         */
        override fun createFromParcel(parcel: Parcel): FavoritesScreen = FavoritesScreen()
        override fun newArray(size: Int): Array<FavoritesScreen?> = arrayOfNulls(size)
    }
}
