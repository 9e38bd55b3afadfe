/*
 * Describes a navigation screen with no state that shows the preferred-Bible fragment inside a
 * workspace modal fragment. Because nothing is parceled, writeToParcel writes nothing and
 * createFromParcel just builds a new instance.
 */
package com.solvolio.workspace

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.preferredbible.PreferredBibleFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

class PreferredBibleScreen() : FragmentScreen() {
    override fun createFragment(): Fragment
    {
        // No bundle is passed, so the fragment gets no arguments from this screen.
        return WorkspaceModalFragment.newInstance(PreferredBibleFragment::class)
    }

    override val name = "PreferredBibleScreen"

    override val historyTag: String = "PreferredBibleScreen"

    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG

    override fun describeContents(): Int = 0

    /**
     * Empty because the screen has no fields. A parcel holding this screen carries no data for it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
    }

    companion object CREATOR : Parcelable.Creator<PreferredBibleScreen> {
        override fun createFromParcel(parcel: Parcel): PreferredBibleScreen
        {
            return PreferredBibleScreen()
        }

        override fun newArray(size: Int): Array<PreferredBibleScreen?>
        {
            return arrayOfNulls(size)
        }
    }
}
