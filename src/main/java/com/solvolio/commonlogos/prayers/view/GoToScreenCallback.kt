package com.solvolio.commonlogos.prayers.view

import androidx.fragment.app.Fragment
import com.solvolio.architecture.BackStackManager

/**
 * Makes the fragment of a prayers screen for the back stack: the lists, one list (id), one prayer (id in the list
 * parentId, opened from the list navigatedFromId), or the error screen.
 */
class GoToScreenCallback(
    private val id: String?,
    private val parentId: String?,
    private val navigatedFromId: String?
) : (BackStackManager.IScreenType) -> Fragment {
    override fun invoke(screen: BackStackManager.IScreenType): Fragment = when (screen) {
        PrayersScreenType.PRAYER_LISTS -> PrayerListsFragment.newInstance()
        PrayersScreenType.PRAYER_LIST -> PrayerListFragment.newInstance(id!!)
        PrayersScreenType.PRAYER -> PrayerFragment.newInstance(id!!, parentId!!, navigatedFromId ?: parentId)
        else -> ErrorFragment.newInstance()
    }
}
