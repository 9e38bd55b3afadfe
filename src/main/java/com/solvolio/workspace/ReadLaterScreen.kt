/*
 * Describes a navigation screen that opens the read-later fragment in a workspace modal fragment.
 * @Parcelize writes and reads the animateUpDown flag, the only constructor property.
 */
package com.solvolio.workspace

import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.library.readlater.ReadLaterFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
class ReadLaterScreen(val animateUpDown: Boolean = false) : FragmentScreen() {
    override fun createFragment(): Fragment
    {
        return WorkspaceModalFragment.newInstance(ReadLaterFragment::class, animateUpDown = animateUpDown)
    }

    /**
     * These fixed values are left out of the parcel. Their initializers set them again when the
     * screen is restored.
     */
    @IgnoredOnParcel
    override val name = "ReadLaterScreen"

    @IgnoredOnParcel
    override val historyTag: String = "ReadLaterScreen"

    @IgnoredOnParcel
    override val historyTagBehavior = ScreenHistoryTagBehavior.IGNORE_TAG
}
