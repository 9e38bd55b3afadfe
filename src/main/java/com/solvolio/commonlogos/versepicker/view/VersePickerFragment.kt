/*
 * Shows a toolbar over tabs and a view pager that let the user pick a position in a resource. The
 * tabs are a verse map, a table of contents, recent positions and favorites. newInstance packs the
 * options into arguments, and onCreateView binds the views. onActivityCreated then reads the
 * arguments, builds the tab list, attaches the adapter and reselects the last tab the user viewed,
 * stored in shared preferences. The adapter creates one child fragment per tab type on first
 * request and caches it. Both the toolbar's navigation button and the back button go through
 * upHandler, which lets the current page handle the press before the screen closes.
 */
package com.solvolio.commonlogos.versepicker.view

import android.content.SharedPreferences
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.common.base.Preconditions
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.CrashUtility
import com.solvolio.workspace.WorkspaceAnimationFragment

/**
 * Verse picker using a view pager and tabs.
 */
class VersePickerFragment
constructor() : WorkspaceAnimationFragment() {
    // The three views are lateinit and assigned in onCreateView, so onActivityCreated and
    // upHandler must only run after it.
    private lateinit var toolbar: Toolbar
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager

    // Read once to choose the starting tab and written on every page change, under the same key.
    private val preferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
    // Rebuilt in onActivityCreated and passed by reference to the adapter, so each pager position
    // indexes this list for its title, its fragment and the tab name saved to preferences.
    private val versePickerTabs: MutableList<VersePickerTab> = ArrayList()
    private var hasBibleMilestones = false
    private lateinit var pagerAdapter: VersePickerPagerAdapter
    private var showTableOfContents: Boolean = false
    private var sectionId: String? = null

    private class VersePickerTab(val type: VersePickerTabType, val title: String)

    enum class VersePickerTabType {
        VERSE,
        CONTENTS,
        RECENT,
        FAVORITES
    }

    // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only the page on screen reaches the resumed
    // state; the other pages stop at started.
    private inner class VersePickerPagerAdapter(fragmentManager: FragmentManager,
                                                private val pickerTabs: List<VersePickerTab>,
                                                private val resourceId: String?) :
        FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Each field caches one page: it is null until its getter first runs, and later calls to
         * getItem return that same instance.
         */
        private var vmFragment: VerseMapFragment? = null
        private var tocFragment: TableOfContentsFragment? = null
        private var spFragment: SavedPositionsReferenceFragment? = null
        private var favFragment: ResourceFavoritesFragment? = null

        override fun getItem(i: Int): Fragment =
            getFragment(pickerTabs[i])

        override fun getCount(): Int =
            pickerTabs.size

        override fun getPageTitle(i: Int): CharSequence? =
            pickerTabs[i].title

        private fun getFragment(tab: VersePickerTab): Fragment =
            when (tab.type) {
                VersePickerTabType.VERSE -> verseMapFragment
                VersePickerTabType.CONTENTS -> tableOfContentsFragment
                VersePickerTabType.RECENT -> savedPositionsReferenceFragment
                VersePickerTabType.FAVORITES -> favoritesFragment
            }

        private val verseMapFragment: VerseMapFragment
            get() {
                if (null == vmFragment) {
                    vmFragment = VerseMapFragment.newInstance(resourceId, isSmallScreen())
                }
                return vmFragment!!
            }

        private val tableOfContentsFragment: TableOfContentsFragment
            get() {
                if (null == tocFragment) {
                    tocFragment =
                        TableOfContentsFragment.newInstance(resourceId, sectionId, false)
                }
                return tocFragment!!
            }

        private val savedPositionsReferenceFragment: SavedPositionsReferenceFragment
            get() {
                if (null == spFragment) {
                    spFragment = SavedPositionsReferenceFragment.newInstance(sectionId)
                }
                return spFragment!!
            }

        private val favoritesFragment: ResourceFavoritesFragment
            get() {
                // The FAVORITES tab is only added when resourceId is non-null, so for tab lists
                // built by onActivityCreated the !! below does not fail.
                if (null == favFragment && null != resourceId) {
                    favFragment = ResourceFavoritesFragment.newInstance(resourceId, sectionId)
                }
                return favFragment!!
            }

        /**
         * Width in inches is width pixels divided by horizontal dpi; for example, 1080 px at 420
         * dpi is about 2.57 in, below 5.4, so the screen counts as small. A true result from
         * ApplicationUtility.isSmallDisplay also counts as small.
         */
        private fun isSmallScreen(): Boolean {
            val metrics = DisplayMetrics()
            with(requireActivity()) {
                windowManager.defaultDisplay.getMetrics(metrics)
            }
            // Screen width in inches.
            val widthInches = metrics.widthPixels / metrics.xdpi

            return ApplicationUtility.isSmallDisplay() || widthInches < 5.4
        }
    }

    // Empty strings are left out of the bundle, so onActivityCreated reads null for them. A
    // missing resource id is treated as having Bible milestones, and a missing id of either kind
    // drops the RECENT and FAVORITES tabs.
    fun newInstance(
        showTableOfContents: Boolean,
        resourceId: String,
        sectionId: String
    ): VersePickerFragment {
        val fragment = VersePickerFragment()
        val args = Bundle()
        args.putBoolean(EXTRA_SHOW_TABLE_OF_CONTENTS, showTableOfContents)
        if (resourceId.isNotEmpty()) {
            args.putString(EXTRA_RESOURCE_ID, resourceId)
        }
        if (!sectionId.isEmpty()) {
            args.putString("SectionId", sectionId)
        }
        fragment.arguments = args

        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        CrashUtility.logMessage(Log.DEBUG, "VersePickerFragment", "versepickerfragment_oncreateview")
        super.onCreateView(inflater, container, savedInstanceState)

        val root =
            inflater.inflate(R.layout.fragment_verse_picker, container, false)

        toolbar = root.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { upHandler() }

        toolbar.title = ""

        tabLayout = root.findViewById(R.id.workspaceTabLayout)
        tabLayout.visibility = View.VISIBLE // Show tab layout.

        viewPager = root.findViewById(R.id.view_pager)

        return root
    }

    // Runs after onCreateView, so the views are bound here, and it is the first point where the
    // arguments are read.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        showTableOfContents =
            requireArguments().getBoolean(EXTRA_SHOW_TABLE_OF_CONTENTS, false)

        val resourceId =
            requireArguments().getString(EXTRA_RESOURCE_ID, null)

        sectionId = requireArguments().getString("SectionId", null)

        // With no resource id there is no catalog lookup, and the VERSE tab is assumed.
        hasBibleMilestones = if (null != resourceId) {
            val libraryCatalog = CommonLogosServices.getLibraryCatalog()
            libraryCatalog.hasBibleMilestones(resourceId)
        } else {
            true
        }

        // Throws IllegalStateException unless the resource has milestones or the table of contents
        // was requested.
        Preconditions.checkState(hasBibleMilestones || showTableOfContents)

        // Cleared first so that a second call does not append duplicate tabs to the list the
        // adapter shares.
        versePickerTabs.clear()

        // The first tab is always either VERSE or CONTENTS.
        if (hasBibleMilestones) {
            versePickerTabs.add(
                VersePickerTab(
                    VersePickerTabType.VERSE,
                    resources.getString(R.string.verse)
                )
            )
        } else {
            versePickerTabs.add(
                VersePickerTab(
                VersePickerTabType.CONTENTS,
                resources.getString(R.string.contents)
            )
            )
        }

        if (showTableOfContents) {
            // Skips a second CONTENTS tab when it is already first; no milestones plus
            // showTableOfContents gives a single CONTENTS tab.
            if (!versePickerTabs.any { it.type == VersePickerTabType.CONTENTS }) {
                versePickerTabs.add(
                    VersePickerTab(
                    VersePickerTabType.CONTENTS,
                    resources.getString(R.string.contents)
                )
                )
            }
        }

        // With both ids, milestones and showTableOfContents, the order is VERSE, CONTENTS, RECENT,
        // FAVORITES.
        if (resourceId != null && sectionId != null) {
            versePickerTabs.add(
                VersePickerTab(
                VersePickerTabType.RECENT,
                resources.getString(R.string.recent)
            )
            )
        }
        if (resourceId != null && sectionId != null) {
            versePickerTabs.add(
                VersePickerTab(
                VersePickerTabType.FAVORITES,
                resources.getString(R.string.favorites_feature_title)
            )
            )
        }

        pagerAdapter =
            VersePickerPagerAdapter(childFragmentManager, versePickerTabs, resourceId)

        // Set the active tab.
        val tabTypeName = preferences.getString(
            "LAST_VIEWED_VERSE_PICKER_TAB_KEY",
            VersePickerTabType.VERSE.name
        )
        // Falls back to VERSE when nothing has been stored yet.
        val tabType = VersePickerTabType.valueOf(tabTypeName!!)
        // Returns -1 when the stored type is not in this tab list, for example FAVORITES when no
        // section id was passed; the pager then stays on its first page.
        val tabId = versePickerTabs.indexOfFirst { it.type == tabType }

        viewPager.adapter = pagerAdapter
        // The tab type name is saved rather than the position, because the same position maps to
        // different tabs in different tab sets.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                preferences
                    .edit()
                    .putString("LAST_VIEWED_VERSE_PICKER_TAB_KEY", versePickerTabs[position].type.name)
                    .commit()
            }
        })
        // Runs after the adapter is attached so the tabs are created with titles from
        // getPageTitle, and tabId can be selected just below.
        tabLayout.setupWithViewPager(viewPager)
        if (tabId != -1) {
            tabLayout.getTabAt(tabId)!!.select()
        }

        // Register the verse picker as a button listener.
        viewLifecycleOwner.lifecycle.addObserver(
            BackButtonLifecycleObserver(activity) { upHandler() })
    }

    // If the current page implements IBackButtonListener and returns true, the press is consumed;
    // otherwise the navigator goes back.
    private fun upHandler() {
        val fragment = pagerAdapter.getItem(viewPager.currentItem)
        val listener = fragment as? IBackButtonListener
        if (!(listener?.onBackPressed() ?: false)) {
            // Only close page if other pages do not need to be reverted back to their original state.
            ScreenNavigator.get(context)?.goBack()
        }
    }

    // These keys, together with the literal "SectionId", must match between newInstance and
    // onActivityCreated.
    companion object {
        @JvmStatic
        val EXTRA_SHOW_TABLE_OF_CONTENTS = "ShowTableOfContents"

        @JvmStatic
        val EXTRA_RESOURCE_ID = "ResourceId"
    }
}
