/*
 * Describes the library destination, choosing a tab and whether to use the last viewed item, and
 * passing both to a new LibraryMainFragment as arguments; @Parcelize generates parceling from the
 * two constructor properties.
 */
package com.solvolio.workspace

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.solvolio.commonlogos.library.view.LibraryMainFragment
import com.solvolio.navigation.FragmentScreen
import com.solvolio.navigation.ScreenHistoryTagBehavior

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
class LibraryScreen(
    val currentTab: Tab = Tab.LIBRARY,
    private val useLastViewed: Boolean = false
) : FragmentScreen() {

    enum class Tab {
        READING, LIBRARY;
    }

    /**
     * These constant properties are excluded from the parcel because construction sets them again.
     */
    @IgnoredOnParcel
    override val name: String = "LibraryScreen"

    @IgnoredOnParcel
    override val historyTag: String = name

    @IgnoredOnParcel
    override val historyTagBehavior: ScreenHistoryTagBehavior = ScreenHistoryTagBehavior.REMOVE_OTHERS_WITH_SAME_TAG

    override fun createFragment(): Fragment {
        return LibraryMainFragment().apply {
            arguments = Bundle().apply {
                // The tab goes as its enum name, for example "READING" for Tab.READING, so the
                // fragment receives a String rather than the enum.
                putString("RequestedTab", currentTab.name)
                putBoolean("UseLastViewed", useLastViewed)
            }
        }
    }
}
