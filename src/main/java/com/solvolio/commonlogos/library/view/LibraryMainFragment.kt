/*
 * Hosts a two-page pager, Reading plans and Library, and keeps the chosen page across visits.
 * onCreateView wires the toolbar and back handling, then onActivityCreated builds the tab list,
 * picks the start tab from arguments or saved preferences, and creates the adapter and tab titles.
 * currentTabIndex is shared state: tab selection and state restore update it, the menu handler
 * uses it to find the page fragment that handles a click, and onStop saves that tab's name.
 */
package com.solvolio.commonlogos.library.view

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.IPickerMenuItems
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.reading.view.readingtab.ReadingPlansFragment
import com.solvolio.commonlogos.library.resources.view.LibraryFragment
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.LibraryScreen
import com.solvolio.workspace.WorkspaceAnimationFragment

/**
 * Manages the UI for library and its tabs -- Currently Reading and Library.
 */
class LibraryMainFragment : WorkspaceAnimationFragment() {
    /**
     * Stores the name of the last shown tab, read back only when the USE_LAST_VIEWED argument is
     * true.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
    private var tabList = mutableListOf<LibraryScreen.Tab>()
    private var currentTabIndex: Int = 0
    private lateinit var adapter: LibraryPickerAdapter
    private lateinit var pager: ViewPager
    private lateinit var tabLayout: TabLayout
    // Tab titles, kept so each title is set from a known non-null value
    private var tabPropertiesMap = mutableMapOf<TabLayout.Tab, String>()
    private lateinit var toolbar: Toolbar
    private var previousSelectedTab: TabLayout.Tab? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.library_main, container, false)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            ScreenNavigator.get(context)?.goBack()
        }

        // Menu clicks go to whichever page fragment is current; that fragment must implement
        // IPickerMenuItems or the cast fails.
        toolbar.setOnMenuItemClickListener { item ->
            getPickerMenuItems().optionsItemSelected(item)
        }

        pager = view.findViewById(R.id.library_main_view_pager)
        tabLayout = view.findViewById(R.id.workspaceTabLayout)

        // Screens 600dp wide or more center the tabs.
        if (requireContext().resources.configuration.screenWidthDp >= 600) {
            tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
        }

        tabLayout.visibility = View.VISIBLE

        val callback: () -> Unit = {
            ScreenNavigator.get(context)?.goBack()
        }

        val backButtonLifecycleObserver = BackButtonLifecycleObserver(activity, callback)
        lifecycle.addObserver(backButtonLifecycleObserver)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: setCurrentTab looks up indexes in tabList, and setUpUI then selects the
        // tab at currentTabIndex.
        createTabList()
        setCurrentTab()
        setUpUI()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // After recreation the pager has restored its own page, which wins over the start tab
        // chosen from arguments or preferences.
        if (savedInstanceState != null) {
            currentTabIndex = pager.currentItem
        }
    }

    override fun onStop() {
        // Saves the enum name, for example "READING", so setCurrentTab can turn it back into a tab
        // with valueOf.
        preferences.edit()
                .putString(LAST_VIEWED_LIBRARY_TAB_KEY, tabList[currentTabIndex].name)
                .apply()
        super.onStop()
    }

    /**
     * A tab missing from tabList gives index -1, for which getTabAt returns null, so nothing is
     * selected.
     */
    fun setCurrentTab(tab: LibraryScreen.Tab) {
        currentTabIndex = tabList.indexOf(tab)
        if (view != null) {
            // Posted to the view's message queue so the selection runs after the main thread's
            // current work finishes.
            view!!.post { tabLayout.getTabAt(currentTabIndex)?.select() }
        }
    }

    private fun setCurrentTab() {
        // Example: USE_LAST_VIEWED false and no REQUESTED_TAB gives null, so the elvis falls back
        // to "LIBRARY" and currentTabIndex becomes 1.
        val stringKey = if (requireArguments().getBoolean(USE_LAST_VIEWED)) {
            preferences.getString(LAST_VIEWED_LIBRARY_TAB_KEY, LibraryScreen.Tab.LIBRARY.name)
        } else {
            requireArguments().getString(REQUESTED_TAB)

        } ?: LibraryScreen.Tab.LIBRARY.name

        currentTabIndex = tabList.indexOf(LibraryScreen.Tab.valueOf(stringKey))
    }

    private fun createTabList() {
        tabList.add(0, LibraryScreen.Tab.READING)
        tabList.add(1, LibraryScreen.Tab.LIBRARY)
    }

    private fun getPickerMenuItems(): IPickerMenuItems {
        // instantiateItem hands back the fragment already held for that position, creating one
        // only if none exists.
        return adapter.instantiateItem(pager, currentTabIndex) as IPickerMenuItems
    }

    private fun setUpUI() {
        toolbar.title = getString(R.string.library)

        adapter = LibraryPickerAdapter(childFragmentManager)
        pager.adapter = adapter
        // With only two pages this keeps both fragments alive, while the adapter's behavior still
        // resumes only the shown one.
        pager.offscreenPageLimit = 2
        // setupWithViewPager creates one tab per adapter page, which the getTabAt(0) and
        // getTabAt(1) calls below rely on.
        tabLayout.setupWithViewPager(pager)
        for (i in 0 until adapter.count) {
            tabLayout.newTab()
        }

        val readingTab: TabLayout.Tab = tabLayout.getTabAt(0)!!
        val libraryTab: TabLayout.Tab = tabLayout.getTabAt(1)!!

        tabPropertiesMap[readingTab] = getString(R.string.reading)
        tabPropertiesMap[libraryTab] = getString(R.string.books)

        //set the title
        readingTab.text = tabPropertiesMap[readingTab]!!
        libraryTab.text = tabPropertiesMap[libraryTab]!!

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Keeps currentTabIndex in step with the visible page for the menu handler and
                // onStop.
                currentTabIndex = tab.position
                previousSelectedTab = tab
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

        })

        // Selecting the tab also moves the pager, through the link made by setupWithViewPager.
        tabLayout.getTabAt(currentTabIndex)?.select()
    }

    private inner class LibraryPickerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // getCount returns 2, so only positions 0 and 1 are requested; any other position ends
            // in a NullPointerException from the !!.
            return when (position) {
                0 -> ReadingPlansFragment.newInstance()
                1 -> LibraryFragment.newLibraryInstance()
                else -> null
            }!!
        }

        override fun getCount(): Int {
            return 2
        }
    }

    companion object {

        const val REQUESTED_TAB = "RequestedTab"
        const val USE_LAST_VIEWED = "UseLastViewed"

        private const val LAST_VIEWED_LIBRARY_TAB_KEY = "LAST_VIEWED_LIBRARY_TAB_KEY"
    }
}
