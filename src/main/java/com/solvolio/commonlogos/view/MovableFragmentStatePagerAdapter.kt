/*
 * ViewPager brackets each pass with startUpdate and finishUpdate. Within a pass, instantiateItem
 * and destroyItem put their adds and removes into one shared transaction, committed at the end.
 * destroyItem keeps a departing page's state unless getItemPosition reports POSITION_NONE, and
 * instantiateItem applies that state to a new fragment for the same id. saveState and restoreState
 * carry both maps through a Bundle, telling the entries apart by key prefix.
 */
package com.solvolio.commonlogos.view

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

/**
 * A pager adapter of fragments that keeps each page's fragment and saved state under the page's
 * id from [getItemId] rather than under its position, so pages can move without losing state.
 * Pages whose id is gone lose their saved state when they are destroyed.
 */
abstract class MovableFragmentStatePagerAdapter(private val fragmentManager: FragmentManager) : PagerAdapter() {

    /**
     * Opened by the first add or remove of a pass and shared until finishUpdate commits it.
     */
    private var currentTransaction: FragmentTransaction? = null
    /**
     * Live fragments by page id; instantiateItem returns the one found here instead of making a
     * second.
     */
    private val fragments = LinkedHashMap<String, Fragment>()
    /**
     * Saved states of destroyed pages by id, applied when the page is made again.
     */
    private val savedStates = HashMap<String, Fragment.SavedState?>()
    private var currentPrimaryItem: Fragment? = null

    abstract fun getItem(position: Int): Fragment

    /**
     * The id of the page at [position]; it must stay the same while the page moves.
     */
    abstract fun getItemId(position: Int): String

    override fun startUpdate(container: ViewGroup) {
        // Fragments are added into the container by its id, so a container without one can't host
        // them.
        if (container.id == View.NO_ID) {
            throw IllegalStateException("ViewPager with adapter $this requires a view id")
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val id = getItemId(position)
        // A page already live under this id is reused even if its position has changed.
        fragments[id]?.let { return it }

        val transaction = currentTransaction ?: fragmentManager.beginTransaction().also { currentTransaction = it }
        val fragment = getItem(position)
        savedStates[id]?.let { fragment.setInitialSavedState(it) }
        // New pages start hidden from the menu and the user; setPrimaryItem makes the current one
        // visible.
        fragment.setMenuVisibility(false)
        fragment.userVisibleHint = false
        fragments[id] = fragment
        transaction.add(container.id, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as Fragment
        val transaction = currentTransaction ?: fragmentManager.beginTransaction().also { currentTransaction = it }
        // Looks the fragment up by identity, since its position may no longer lead to its id.
        val id = fragments.entries.firstOrNull { it.value === fragment }?.key
        if (id != null) {
            fragments.remove(id)
            // A page the adapter reports as gone loses its state; a page still present keeps a
            // snapshot if it is attached.
            if (getItemPosition(fragment) == POSITION_NONE) {
                savedStates.remove(id)
            } else if (fragment.isAdded) {
                savedStates[id] = fragmentManager.saveFragmentInstanceState(fragment)
            }
        }
        if (fragment === currentPrimaryItem) {
            currentPrimaryItem = null
        }
        transaction.remove(fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as Fragment
        if (fragment !== currentPrimaryItem) {
            currentPrimaryItem?.let {
                it.setMenuVisibility(false)
                it.userVisibleHint = false
            }
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            currentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        currentTransaction?.let {
            currentTransaction = null
            // commitNow runs the adds and removes at once, so the fragments' views exist when
            // isViewFromObject compares them; allowing state loss lets a pass after the state is
            // saved still commit.
            it.commitNowAllowingStateLoss()
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return (obj as Fragment).view === view
    }

    override fun saveState(): Parcelable? {
        val state = Bundle()
        for ((id, savedState) in savedStates) {
            if (savedState != null) {
                state.putParcelable(STATE_PREFIX + id, savedState)
            }
        }
        // Only attached fragments can be stored by reference in the fragment manager's bundle.
        for ((id, fragment) in fragments) {
            if (fragment.isAdded) {
                fragmentManager.putFragment(state, FRAGMENT_PREFIX + id, fragment)
            }
        }
        return state
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        // A state that is not a Bundle is ignored, and the maps stay as they were.
        val bundle = state as? Bundle ?: return
        bundle.classLoader = loader
        savedStates.clear()
        fragments.clear()
        for (key in bundle.keySet()) {
            if (key.startsWith(STATE_PREFIX)) {
                // The id is the key without its prefix: "state:abc" gives "abc".
                savedStates[key.substring(STATE_PREFIX.length)] = bundle.getParcelable(key)
            } else if (key.startsWith(FRAGMENT_PREFIX)) {
                fragmentManager.getFragment(bundle, key)?.let { fragment ->
                    fragment.setMenuVisibility(false)
                    fragments[key.substring(FRAGMENT_PREFIX.length)] = fragment
                }
            }
        }
    }

    companion object {
        private const val STATE_PREFIX = "state:"
        private const val FRAGMENT_PREFIX = "fragment:"
    }
}
