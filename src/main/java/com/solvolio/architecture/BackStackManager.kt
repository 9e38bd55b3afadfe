/*
 * Keeps a fragment back stack organised by screen level. Each entry is named "screenName/id". A
 * requested screen either returns to its existing entry or, after entries at its level or deeper
 * are popped, is pushed as a new replacement. The part of an entry name before the first slash is
 * mapped back to a screen type through getValueOf, and that is how the level of the top entry is
 * found.
 */
package com.solvolio.architecture

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class BackStackManager(private val fragmentManager: FragmentManager) {

    interface IScreenType {
        fun getScreenName(): String

        /**
         * Indicates that a new instance of the fragment should be put on the backstack even if one already exists
         * with the same id
         */
        fun forceNewFragment() = false

        fun getLevel(): Int

        fun getLevel(screen: IScreenType): Int

        fun getValueOf(screen: String): IScreenType?
    }

    fun replaceFragment(screen: IScreenType, optionalId: String?, containerResId: Int, createFragment: (IScreenType) -> Fragment) {

        // A null id becomes empty, which gives names ending in a bare slash.
        val optionalId = optionalId ?: ""
        // A duplicate is pushed only when forceNewFragment is true. Otherwise the pop below uses
        // flags 0, which is not inclusive, so the matching entry itself stays on top.
        if (backStackContains(screen, optionalId) && !screen.forceNewFragment()) {
            // Return to the existing back stack entry for this screen
            fragmentManager.popBackStackImmediate(
                getFragmentName(
                    screen,
                    optionalId
                ), 0
            )
        } else {
            // Example: if the top entry is at level 2 and the new screen is at level 2, entries
            // are popped until the top is at level 1 or lower or the stack is empty. A level-3
            // screen pops nothing and is pushed on top. An empty stack gives -1, so nothing is
            // popped.
            val innermostLevel = getLastBackStackType(screen)?.let { screen.getLevel(it) } ?: -1
            if (screen.getLevel() <= innermostLevel) {
                popBackStackUntilLevel(screen, screen.getLevel() - 1)
            }

            fragmentManager.beginTransaction()
                .replace(containerResId, createFragment(screen))
                .addToBackStack(getFragmentName(screen, optionalId))
                .commit()
        }
    }

    private fun backStackContains(searchType: IScreenType, id: String): Boolean {
        val fragmentName: String = getFragmentName(searchType, id)
        val fragmentManager = fragmentManager
        val backStackEntryCount = fragmentManager.backStackEntryCount
        var foundScreen = false
        for (i in 0 until backStackEntryCount) {
            val entry = fragmentManager.getBackStackEntryAt(i)
            if (entry.name == fragmentName) {
                foundScreen = true
                break
            }
        }
        return foundScreen
    }

    private fun getLastBackStackType(screen: IScreenType) =
        with(fragmentManager) { if (backStackEntryCount > 0) getBackStackEntryAt(backStackEntryCount - 1) else null }?.name?.let{ screen.getValueOf(getType(it)) }

    private fun popBackStackUntilLevel(screen: IScreenType, level: Int) {
        var innermostType: IScreenType? = getLastBackStackType(screen)
        while (innermostType != null && innermostType.getLevel() > level) {
            fragmentManager.popBackStackImmediate()
            innermostType =
                getLastBackStackType(screen)
        }
    }

    private fun getFragmentName(screen: IScreenType, id: String): String {
        return screen.getScreenName() + "/" + id
    }

    private fun getType(fragmentName: String): String {
        val parts = fragmentName.split("/")
        return parts[0]
    }

    companion object
}
