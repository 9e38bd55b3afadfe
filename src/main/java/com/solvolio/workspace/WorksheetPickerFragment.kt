/*
 * Shows a tabbed picker whose toolbar and tab strip are bound to a ViewPager of library, tools,
 * documents and favorites pages, or to the library page alone when the screen argument asks for
 * it. onCreateView inflates the layout and wires back navigation, then onActivityCreated reads the
 * "Screen" argument, fills tabList and builds either the one-tab or four-tab UI. Selecting a tab
 * swaps its icon on narrow screens, sets the toolbar title and rebuilds the toolbar menu from the
 * page fragment through IPickerMenuItems. The selected tab is saved as a WorksheetPickerScreen and
 * read back in onViewStateRestored to recompute currentTab.
 */
package com.solvolio.workspace

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.DocumentListFragment
import com.solvolio.commonlogos.FavoritesFragment
import com.solvolio.commonlogos.IPickerMenuItems
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResultActionType
import com.solvolio.commonlogos.databinding.WorksheetPickerBinding
import com.solvolio.commonlogos.library.resources.view.LibraryFragment
import com.solvolio.navigation.Navigable
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility

class WorksheetPickerFragment : WorkspaceAnimationFragment(), Navigable {
    private lateinit var screen: WorksheetPickerScreen
    private lateinit var workspaceTabLayout: TabLayout
    private lateinit var worksheetViewPager: ViewPager
    private lateinit var adapter: WorksheetPickerAdapter
    private lateinit var toolbar: Toolbar
    /**
     * Assigned only in setUpUI, so it is read only on the four-tab path, where the listener needs
     * it to un-highlight the old tab.
     */
    private lateinit var previousSelectedTab: TabLayout.Tab
    /**
     * Index order must match the adapter's getItem positions, because currentTab indexes both this
     * list and the pager.
     */
    private val tabList = mutableListOf<WorksheetPickerScreen.Tab>()
    /**
     * Index into tabList and the pager position. It stays 0 until setCurrentTab finds a match or a
     * tab is selected.
     */
    var currentTab: Int = 0
    /**
     * Keyed by the TabLayout.Tab objects themselves. Lookups below use !!, so every tab must be
     * added here before it is selected or read.
     */
    private val tabPropertiesMap = mutableMapOf<TabLayout.Tab, TabInformation>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = WorksheetPickerBinding.inflate(inflater, container, false)

        toolbar = binding.pickerToolbar.toolbar
        toolbar.setNavigationOnClickListener {
            ScreenNavigator.get(context)?.goBack()
        }
        // instantiateItem hands back the page fragment at the current position. That page must
        // implement IPickerMenuItems or the cast throws.
        toolbar.setOnMenuItemClickListener { item ->
            val fragment = adapter.instantiateItem(worksheetViewPager, currentTab) as IPickerMenuItems
            fragment.optionsItemSelected(item)
        }
        workspaceTabLayout = binding.pickerToolbar.workspaceTabLayout
        workspaceTabLayout.visibility = View.VISIBLE
        worksheetViewPager = binding.worksheetViewPager

        // The system back button goes through ScreenNavigator, the same as the toolbar's
        // navigation icon.
        val backButtonObserver = BackButtonLifecycleObserver(activity) {
            ScreenNavigator.get(context)?.goBack()
        }
        lifecycle.addObserver(backButtonObserver)

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the views above exist. The !! throws if the arguments carry
        // no "Screen" parcelable.
        screen = arguments?.getParcelable<WorksheetPickerScreen>("Screen")!!
        // tabList is a field that outlives a recreated view, so it is emptied first to keep the
        // four tabs from being appended twice.
        tabList.clear()
        // In library-only mode, tabList holds LIBRARY alone and the tab strip is hidden, leaving
        // only the toolbar title.
        if (screen.displayOnlyLibraryTab) {
            setUpLibraryTabUI()
            tabList.add(0, WorksheetPickerScreen.Tab.LIBRARY)
            workspaceTabLayout.visibility = View.GONE
        } else {
            createTabList()
            setCurrentTab()
            setUpUI()
        }
    }

    /**
     * Runs after onActivityCreated. When a saved bundle exists, currentTab is recomputed from the
     * tab written by onSaveInstanceState; library-only mode keeps the screen from the arguments.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            if (!screen.displayOnlyLibraryTab)
                screen = it.getParcelable<WorksheetPickerScreen>("Screen")!!
            setCurrentTab()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the enum at the current index, so currentTab 2 is saved as DOCUMENTS.
        outState.putParcelable("Screen", WorksheetPickerScreen(tabList[currentTab]))
    }

    override fun navigate(bundle: Bundle) {}

    /**
     * Linear scan of tabList. If screen.currentTab is not in the list, currentTab keeps its
     * previous value.
     */
    private fun setCurrentTab() {
        tabList.forEachIndexed { index, tab ->
            if (tab == screen.currentTab)
                currentTab = index
        }
    }

    /**
     * Positions match getItem: 0 is library, 1 is tools, 2 is documents and 3 is favorites.
     */
    private fun createTabList() {
        tabList.add(0, WorksheetPickerScreen.Tab.LIBRARY)
        tabList.add(1, WorksheetPickerScreen.Tab.TOOLS)
        tabList.add(2, WorksheetPickerScreen.Tab.DOCUMENTS)
        tabList.add(3, WorksheetPickerScreen.Tab.FAVORITES)
    }

    /**
     * Uses the child fragment manager, so pages are nested in this fragment. With this behavior
     * only the visible page is resumed and the others stop at STARTED.
     */
    private inner class WorksheetPickerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            // Reads screen on each call, so library-only mode exposes just position 0.
            return if (screen.displayOnlyLibraryTab)
                1
            else
                4
        }

        /**
         * Any position outside 0 to 3 yields null, and the !! then throws.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> LibraryFragment.newLibraryInstance()
                1 -> ToolsFragment.newInstance()
                2 -> DocumentListFragment.newInstance(ResultActionType.RETURN_DOCUMENT_SETTINGS)
                3 -> FavoritesFragment.newInstance(ResultActionType.RETURN_DOCUMENT_SETTINGS)
                else -> null
            }!!
        }
    }

    /**
     * getIdentifier finds drawables by name and returns 0 when none matches. For the tag
     * "picker_tools_icon", the selected icon is "picker_tools_icon_selected". requireContext needs
     * the fragment to be attached.
     */
    private inner class TabInformation(tabText: String, tabTag: String) {
        val tabText: String
        val tabTag: String
        val iconUnselected: Int
        val iconSelected: Int

        init {
            this.tabText = tabText
            this.tabTag = tabTag
            this.iconUnselected = requireContext().resources.getIdentifier("drawable/$tabTag", null, requireContext().packageName)
            this.iconSelected = requireContext().resources.getIdentifier("drawable/$tabTag${"_selected"}", null, requireContext().packageName)
        }
    }


    private fun setUpLibraryTabUI() {
        val context: Context = ApplicationUtility.getApplicationContext()

        adapter = WorksheetPickerAdapter(childFragmentManager)
        worksheetViewPager.adapter = adapter
        // ViewPager treats a limit below 1 as its default of 1.
        worksheetViewPager.offscreenPageLimit = 0
        // setupWithViewPager builds one tab per adapter page, so tab 0 exists for the lookup
        // below.
        workspaceTabLayout.setupWithViewPager(worksheetViewPager)

        workspaceTabLayout.newTab()
        val libraryTab = workspaceTabLayout.getTabAt(0)

        // Create a mapping so we can reference specific tabs by their objects
        tabPropertiesMap[libraryTab!!] = TabInformation(context.getString(R.string.worksheet_picker_library_tab_name), "picker_library_icon")

        // Only one tab exists, so the selected position is 0 and the title is the library name.
        val currentTab = workspaceTabLayout.getTabAt(workspaceTabLayout.selectedTabPosition)!!
        val currentTabProperties = tabPropertiesMap[currentTab]!!
        val tabText = currentTabProperties.tabText
        toolbar.title = tabText
    }

    private fun setUpUI() {
        val context: Context = ApplicationUtility.getApplicationContext()
        adapter = WorksheetPickerAdapter(childFragmentManager)
        worksheetViewPager.adapter = adapter
        // The current item is set before the tabs are bound, so TabLayout selects the matching tab
        // and selectedTabPosition reflects the restored tab.
        worksheetViewPager.currentItem = this.currentTab
        // A limit of 3 with 4 pages keeps every page alive whichever page is shown.
        worksheetViewPager.offscreenPageLimit = 3 // Used to prevent recreation of fragments
        workspaceTabLayout.setupWithViewPager(worksheetViewPager)

        for (i in 0 until adapter.count) {
            workspaceTabLayout.newTab()
        }
        // These four tabs come from setupWithViewPager with an adapter count of 4.
        val libraryTab = workspaceTabLayout.getTabAt(0)
        val toolsTab = workspaceTabLayout.getTabAt(1)
        val documentsTab = workspaceTabLayout.getTabAt(2)
        val favoritesTab = workspaceTabLayout.getTabAt(3)

        // Create a mapping so we can reference specific tabs by their objects
        tabPropertiesMap[libraryTab!!] = TabInformation(context.getString(R.string.worksheet_picker_library_tab_name), "picker_library_icon")
        tabPropertiesMap[toolsTab!!] = TabInformation(context.getString(R.string.worksheet_picker_tools_tab_name), "picker_tools_icon")
        tabPropertiesMap[documentsTab!!] = TabInformation(context.getString(R.string.worksheet_picker_documents_tab_name), "picker_documents_icon")
        tabPropertiesMap[favoritesTab!!] = TabInformation(context.getString(R.string.worksheet_picker_favorites_tab_name), "picker_favorites_icon")

        val config = resources.configuration
        // A smallest width of 600dp or more counts as a tablet and gets text labels. Narrower
        // screens get a tag and the unselected icon instead.
        if (config.smallestScreenWidthDp >= 600) {
            // If this is a tablet, display the tab text
            libraryTab.text = tabPropertiesMap[libraryTab]!!.tabText
            toolsTab.text = tabPropertiesMap[toolsTab]!!.tabText
            documentsTab.text = tabPropertiesMap[documentsTab]!!.tabText
            favoritesTab.text = tabPropertiesMap[favoritesTab]!!.tabText
        } else {
            // If it's a phone, show just the icon
            libraryTab.tag = tabPropertiesMap[libraryTab]!!.tabTag
            libraryTab.setIcon(tabPropertiesMap[libraryTab]!!.iconUnselected)
            toolsTab.tag = tabPropertiesMap[toolsTab]!!.tabTag
            toolsTab.setIcon(tabPropertiesMap[toolsTab]!!.iconUnselected)
            documentsTab.tag = tabPropertiesMap[documentsTab]!!.tabTag
            documentsTab.setIcon(tabPropertiesMap[documentsTab]!!.iconUnselected)
            favoritesTab.tag = tabPropertiesMap[favoritesTab]!!.tabTag
            favoritesTab.setIcon(tabPropertiesMap[favoritesTab]!!.iconUnselected)
        }

        // Seeds previousSelectedTab so the first real selection has a tab to restore.
        val currentTab = workspaceTabLayout.getTabAt(workspaceTabLayout.selectedTabPosition)!!
        previousSelectedTab = currentTab
        val currentTabProperties = tabPropertiesMap[currentTab]!!
        if (config.smallestScreenWidthDp < 600) {
            // If it's a phone, display the icon highlighted
            currentTab.setIcon(currentTabProperties.iconSelected)
            val toolbarSelectedIconColor = ContextUtility.obtainStyledColorAttribute(workspaceTabLayout.context, R.attr.toolbarSelectedIconColor)
            // MODULATE multiplies the icon's pixels by the themed selected color.
            currentTab.icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(toolbarSelectedIconColor, BlendModeCompat.MODULATE)
        }
        val tabText = currentTabProperties.tabText
        toolbar.title = tabText
        // Posted to the pager's message queue, so the menu is built after this setup finishes
        // rather than during onActivityCreated.
        worksheetViewPager.post { updateMenu(workspaceTabLayout.getTabAt(workspaceTabLayout.selectedTabPosition)!!) }

        // The listener is added after the initial selection, so the first tab's look is set above
        // instead of here. Reselecting the same tab goes to onTabReselected and changes nothing.
        workspaceTabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (config.smallestScreenWidthDp < 600) {
                    tab.setIcon(tabPropertiesMap[tab]!!.iconSelected)
                    val toolbarSelectedIconColor = ContextUtility.obtainStyledColorAttribute(workspaceTabLayout.context, R.attr.toolbarSelectedIconColor)
                    tab.icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(toolbarSelectedIconColor, BlendModeCompat.MODULATE)

                    // Resets the old tab to its plain icon and removes the tint.
                    previousSelectedTab.setIcon(tabPropertiesMap[previousSelectedTab]!!.iconUnselected)
                    previousSelectedTab.icon?.clearColorFilter()
                }
                val tabText = tabPropertiesMap[tab]!!.tabText
                toolbar.title = tabText

                updateMenu(tab)

                // tab.position equals the tabList index because both follow the adapter order.
                this@WorksheetPickerFragment.currentTab = tab.position
                previousSelectedTab = tab
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * The menu is cleared first, so a page that does not implement IPickerMenuItems leaves the
     * toolbar with no items.
     */
    private fun updateMenu(tab: TabLayout.Tab) {
        toolbar.menu.clear()
        val fragment = adapter.instantiateItem(worksheetViewPager, tab.position) as Fragment
        if (fragment is IPickerMenuItems) {
            fragment.createOptionsMenu(toolbar.menu)
        }
    }

    companion object
}
