/*
 * Shows a list of text comparisons for one Bible reference and acts as the view half of a
 * presenter pair. A query is parsed into a reference, `reload` clears the screen and asks the
 * presenter to load, and the presenter answers through `updateList` or `errorLoadingComparisons`.
 * As the user scrolls, the reference of the item near the top becomes the new guide key. Resource
 * ids come from the default collection when signed in, or from a fixed list otherwise. Listeners
 * are registered in `onCreateView` and removed in `onDestroyView`, and presenter jobs are
 * cancelled in `onDestroy`.
 */
package com.solvolio.commonlogos.guides.textcomparison3.view

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.guides.GuideKey
import com.solvolio.commonlogos.guides.GuidePanelFragment
import com.solvolio.commonlogos.guides.ReferenceGuideKey
import com.solvolio.commonlogos.guides.UnparsedGuideKey
import com.solvolio.commonlogos.guides.guidekey.TextComparison3GuideKeyManager
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3ResourceCollectionListClientFactory
import com.solvolio.commonlogos.guides.textcomparison3.presenter.LoadDirection
import com.solvolio.commonlogos.guides.textcomparison3.presenter.TextComparison3Presenter
import com.solvolio.commonlogos.guides.textcomparison3.viewinterface.ITextComparison3View
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionInfo
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionListClient
import com.solvolio.commonlogos.resourcedisplay.PaneMenu
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings.DEFAULT_READING_FONT
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings.GREEK_READING_FONT
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings.HEBREW_READING_FONT
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings.LINE_SPACING_2
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings.SCALING_FACTOR_2
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import java.util.EnumSet
import kotlin.math.abs

class TextComparison3Fragment : GuidePanelFragment(TextComparison3GuideKeyManager()), ITextComparison3View {

    /**
     * Created with the fragment, not the view, so it outlives view recreation; its jobs are
     * cancelled only in onDestroy.
     */
    private val presenter = TextComparison3Presenter(this)

    /**
     * These five are assigned in onCreateView, so any member that touches them before the view
     * exists throws UninitializedPropertyAccessException. The adapter is also replaced when a font
     * setting changes.
     */
    private lateinit var adapter: TextComparison3ListAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var errorMessageView: TextView
    private lateinit var collectionsClient: ResourceCollectionListClient

    /**
     * Adds up vertical scroll deltas and checks the visible reference only after more than 60
     * pixels in either direction. For example, deltas of 25, 25 and 15 give 65, which triggers a
     * check and resets the total to 0; any leftover beyond 60 is dropped.
     */
    private val scrollListener = object: RecyclerView.OnScrollListener() {
        var scrolled = 0
        val SCROLL_GRANULARITY = 60

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scrolled += dy
            if (abs(scrolled) > SCROLL_GRANULARITY) {
                scrolled = 0

                val itemToShowText = adapter.getItem(getItemNearTop())
                if (itemToShowText != null) {
                    val newKey = ReferenceGuideKey(itemToShowText.reference)
                    // The guide key and navigation box change only when the reference actually
                    // differs, so small scrolls within one item do nothing.
                    if (guideKey != newKey) {
                        guideKey = newKey
                        updateNavigationBox()
                    }
                }
            }
        }

        /**
         * Find item view currently about 1/3 from the top.  Usually item at the top is only
         * partially showing.
         */
        private fun getItemNearTop(): Int {
            // Probes the point one third down the list and centred across it. If no child is
            // there, for instance in a gap or on an empty list, position 0 is used.
            // coerceAtLeast(0) turns RecyclerView.NO_POSITION (-1) into 0.
            val y = recyclerView.height / 3.0f
            val x = recyclerView.width / 2.0f
            return recyclerView.findChildViewUnder(x, y)?.let { recyclerView.getChildLayoutPosition(it).coerceAtLeast(0) } ?: 0
        }
    }

    override fun getReadingPanelKind(): ReadingPanelKind {
        return ReadingPanelKind.TEXT_COMPARISON_GUIDE
    }

    override val panelTitle: String get() = resources.getString(R.string.text_comparison)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.text_comparison_3_panel_view, container, false)

        // The layout manager and adapter are attached before the scroll listener, because the
        // listener reads the adapter on its first callback.
        recyclerView = view.findViewById(R.id.comparisons)
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        adapter = TextComparison3ListAdapter(presenter, this)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(scrollListener)

        errorMessageView = view.findViewById(R.id.error_message)
        // collectionsClient must be set here before createPaneMenu, reload or
        // getCollectionResourceIds run, since they all read it.
        collectionsClient = TextComparison3ResourceCollectionListClientFactory.getInstance()
        collectionsClient.addChangedCallback(collectionsListChanged)
        // settingsModel lives in the companion object and outlives this view, which is why
        // onDestroyView unregisters this listener.
        settingsModel.addOnSettingChanged(onDigitalLibrarySettingChanged)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        settingsModel.removeOnSettingChanged(onDigitalLibrarySettingChanged)
        collectionsClient.removeChangedCallback(collectionsListChanged)
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
    }

    protected override fun createPaneMenu(): PaneMenu {
        val menu = super.createPaneMenu()
        // The collections item appears only when the client has collections; onCollectionsUpdated
        // rebuilds the menu so it can appear later.
        if (collectionsClient.hasCollections()) {
            // The item id is what PaneMenuItemListenerWrapper checks to open the collections
            // picker instead of passing the item on.
            menu.add(999, MENU_COLLECTIONS, 0, R.string.resource_collections)
                .setIcon(R.drawable.ic_menu_collections)
        }
        return menu
    }

    /**
     * Wraps the base listener captured when the fragment is constructed: MENU_COLLECTIONS is
     * handled here, and every other item goes to the base.
     */
    private val m_paneMenuItemListener: PaneMenuItemListenerWrapper = PaneMenuItemListenerWrapper(super.paneMenuListener)

    override val paneMenuListener: PaneMenu.PaneMenuItemListener get() = m_paneMenuItemListener

    private inner class PaneMenuItemListenerWrapper(private val m_base: PaneMenu.PaneMenuItemListener) : PaneMenu.PaneMenuItemListener {
        override fun onPaneOptionsItemSelected(item: PaneMenu.PaneMenuItem) {
            if (item.itemId == MENU_COLLECTIONS) {
                collectionsClient.showCollectionsPicker(requireActivity())
            }
            else {
                m_base.onPaneOptionsItemSelected(item)
            }
        }
    }

    override val mainView: View get() = recyclerView

    protected override fun createEmptyStateViewManager() =
            EmptyStateViewManager(requireView(), R.attr.textComparisonEmptyStateImage,
                    R.string.text_comparison,
                    R.string.text_comparison_empty_state_description,
                    R.string.guides_empty_state_select_passage,
                    View.OnClickListener { emptyStateOnClick() })

    private fun emptyStateOnClick() {
        showVersePicker()
    }

    protected override fun onStartParseGuideKeyForQuery(query: String) {
        setSubtitle(query)
        val bibleDataType = CommonDataTypes.getInstance().bibleDataType
        // A parsed reference becomes a ReferenceGuideKey. Any other text becomes an
        // UnparsedGuideKey, which finishParseGuideKeyForQuery ignores, so such a query only
        // changes the subtitle.
        bibleDataType.currentLocaleFormatInfo.parseReference(query)?.let {
            // Valid reference.
            finishParseGuideKeyForQuery(ReferenceGuideKey(it))
        } ?: finishParseGuideKeyForQuery(UnparsedGuideKey(query))
    }

    @Override
    protected override fun finishParseGuideKeyForQuery(guideKey: GuideKey) {
        // Only reference keys are stored and loaded; worksheet settings update after the reload
        // has started.
        if (guideKey is ReferenceGuideKey) {
            this.guideKey = guideKey
            reload()
            tryToUpdateWorksheetSettings()
        }
    }

    protected override fun hasVerseMapAction() = CommonLogosServices.getProductConfiguration().isBibleApp

    override val favoritesTitle: String? get() = resources.getString(R.string.text_comparison) + ": " + historyTitle

    override val favoritesDictionary: ParametersDictionary? get() {
        // Builds a nested dictionary: the outer entries name the guide and template, and "Key"
        // holds the serialized inner dictionary with the reference under "ref". Returns null when
        // no reference is selected.
        if (guideKey is ReferenceGuideKey) {
            val result = ParametersDictionary()
            result.put("", "Guides")
            result.put("TemplateName", "TextComparison")
            val innerDictionary = ParametersDictionary()
            // Copied into a local because guideKey is a mutable property; the cast below reads
            // this stable copy.
            val guideKey = this.guideKey
            innerDictionary.put("ref", (guideKey as ReferenceGuideKey).reference.saveToString())
            result.put("Key", innerDictionary.toString())
            return result
        }
        return null
    }

    /**
     * Reloads the current reference with the current resource id, linking on navigation. It does
     * nothing when the key is not a reference.
     */
    override fun reload() {
        (guideKey as? ReferenceGuideKey)?.let { guideKey ->
            reload(resourceId, guideKey, PaneLinkOptions.LINK_ON_NAVIGATED, createDefaultNavigationArguments())
        }
    }

    override fun reload(resourceId: String?, guideKey: GuideKey?, defaultLinkOptions: PaneLinkOptions, panelNavigationArguments: ReadingPanelNavigationArguments) {
        if(guideKey == null || guideKey !is ReferenceGuideKey) {
            Log.w(TAG, "Not navigating GuideKey: $guideKey")
            return
        }
        // The screen is reset first: working indicator on, error and empty state hidden, list
        // emptied. After that the load is started only if collections are ready.
        showWorkingIndicator()
        clearErrorMessage()
        hideEmptyStateScreen()
        clearResultsList()

        // When collections are not initialized, nothing is requested here. The list stays empty
        // with the indicator showing until the first onCollectionsUpdated calls
        // presenter.collectionSelected.
        if(collectionsClient.isInitialized) {
            Log.d(TAG, "reload Reference: " + guideKey.save())
            // FIRST makes updateList scroll back to the top when results arrive.
            presenter.reloadComparisons(guideKey, LoadDirection.FIRST)
            updateNavigationBox()
        }else{
            Log.w(TAG,"Collections not yet ready")
        }
    }

    override fun sortResourceIdsByTitle(): Boolean {
        // Results are sorted by title for every collection except TOP_BIBLES.
        return collectionsClient.getDefaultCollectionsEntry() != ResourceCollectionInfo.TOP_BIBLES
    }

    override fun getCollectionResourceIds(): List<String> {
        // Signed-in users get the default collection's resource ids, or an empty list before the
        // client is initialized.
        return if(OurAccountManager.getInstance().isAuthenticated) {
            if (collectionsClient.isInitialized) {
                collectionsClient.getDefaultCollectionsEntry().getResourceIds(true, WorkState.NONE)
            } else {
                emptyList()
            }
        }else{
            val defaultBibleResourceId =
                LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext()).defaultBibleResourceId
            // The default Bible is put first unless it is already in the fixed list, so no id
            // repeats. If it is "LLS:LEB", the 6 fixed ids are returned as they are; otherwise the
            // default Bible is added in front, giving 7.
            if (UNAUTHENTICATED_RESOURCE_IDS.contains(defaultBibleResourceId)) UNAUTHENTICATED_RESOURCE_IDS
            else listOf(defaultBibleResourceId) + UNAUTHENTICATED_RESOURCE_IDS
        }
    }

    override fun updateList(list: List<TextComparison3Item>, loadDirection: LoadDirection) {
        hideWorkingIndicator()
        // Only a first load jumps to the top; loads in other directions keep the current scroll
        // position.
        if(loadDirection == LoadDirection.FIRST){
            recyclerView.layoutManager?.scrollToPosition(0)
        }
        adapter.updateList(list, loadDirection)
    }

    override fun errorLoadingComparisons(message: String, showUser: Boolean) {
        // The message is shown only when showUser is true, but the working indicator is hidden in
        // every case.
        if(showUser) showErrorMessage(message)
        hideWorkingIndicator()
    }

    private fun clearResultsList() {
        adapter.updateList(emptyList(), LoadDirection.FIRST)
    }

    private fun showErrorMessage(message: String) {
        // An empty message hides the view, which is how clearErrorMessage works.
        errorMessageView.visibility = if (message.isNotEmpty()) View.VISIBLE else View.GONE
        errorMessageView.text = message
    }

    private fun clearErrorMessage() {
        showErrorMessage("")
    }

    /**
     * Uses a private preferences file named after TAG; requireContext throws if the fragment is
     * not attached.
     */
    override val preferences: SharedPreferences
        get() = requireContext().getSharedPreferences(TAG, Context.MODE_PRIVATE)

    companion object {
        private const val TAG = "TextComparison3Fragment"

        private val UNAUTHENTICATED_RESOURCE_IDS = listOf(
            "LLS:LEB", "LLS:1.0.710", "LLS:1.0.171", "LLS:1.0.30", "LLS:1.0.351", "LLS:KJV1900")

        fun newInstance(): TextComparison3Fragment {
            return TextComparison3Fragment()
        }

        // Read once from the application context when the companion object is first used, and
        // shared by every instance.
        val settingsModel: SettingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())

        // Changing any of these settings makes the fragment build a new adapter, so rows laid out
        // with the old text metrics are discarded.
        private val FONT_SETTING_REQUIRES_RECREATE = EnumSet.of(
           DEFAULT_READING_FONT,
           GREEK_READING_FONT,
           HEBREW_READING_FONT,
           SCALING_FACTOR_2,
           LINE_SPACING_2
       )
    }

    private val collectionsListChanged: ResourceCollectionListClient.OnChangedCallback =
        object: ResourceCollectionListClient.OnChangedCallback {
            // A new default collection closes the picker and lets the presenter reload for that
            // collection.
            override fun onDefaultCollectionChanged(defaultInfo: ResourceCollectionInfo) {
                collectionsClient.hideCollectionsPicker()
                presenter.collectionSelected()
            }

            override fun onCollectionsUpdated() {
                // Rebuilds the pane menu so the collections item matches whether any collections
                // exist now.
                onCreatePaneOptionsMenu() //update collections menu item
                if (collectionsClient.isCollectionsPickerShowing) collectionsClient.showCollectionsPicker(requireActivity()) //refresh the picker
                // Only the first update per fragment instance calls collectionSelected; this
                // covers a reload that found collections not yet initialized.
                if (firstCollectionsUpdate) {
                    presenter.collectionSelected()
                    firstCollectionsUpdate = false
                }
            }
        }

    /**
     * Declared after the callback that uses it, but the callback only reads it after it is
     * registered in onCreateView, when construction has finished. It is not reset when the view is
     * recreated.
     */
    private var firstCollectionsUpdate = true

    private val onDigitalLibrarySettingChanged: ResourceDisplaySettings.OnDigitalLibrarySettingChanged =
        object : ResourceDisplaySettings.OnDigitalLibrarySettingChanged{
            override fun settingChanged(settings: ResourceDisplaySettings.DigitalLibrarySettings?) {
                // EnumSet.contains returns false for null, so a null setting never triggers a
                // rebuild.
                if (FONT_SETTING_REQUIRES_RECREATE.contains(settings)) {
                    // A new adapter instance replaces all existing view holders; reload then
                    // fetches the data again for the current reference.
                    adapter = TextComparison3ListAdapter(presenter, this@TextComparison3Fragment)
                    recyclerView.adapter = adapter
                    reload()
                }
            }
        }
}
