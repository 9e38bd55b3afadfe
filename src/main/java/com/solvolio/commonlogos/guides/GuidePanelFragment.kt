/*
 * Abstract base for a reading panel that shows a guide for a guide key and a resource id, while
 * subclasses do the actual loading through reload and finishParseGuideKeyForQuery. Requests to
 * change the key or resource arrive through makePendingRequest and wait in pendingRequest until
 * the views are interactive. The views become interactive in onViewStateRestored and stop being
 * interactive in onDestroyView. At that point processPendingRequest compares the request with the
 * current state and passes only the changed values to reload. Query text submitted in the action
 * bar, or a verse picker result, becomes a guide key, followed by navigation box and history
 * updates. The key and resource id survive recreation through the instance-state bundle, and a
 * local broadcast receiver active between onResume and onPause adjusts the view's margins when
 * workspace controls show or hide.
 */
package com.solvolio.commonlogos.guides

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.app.getDimension
import com.solvolio.commonlogos.guides.guidekey.GuideKeyManager
import com.solvolio.commonlogos.reading.GuidePanelArguments
import com.solvolio.commonlogos.reading.ReadingPanelFragment
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBarEditTextListener
import com.solvolio.commonlogos.resourcedisplay.IReadingFragment
import com.solvolio.commonlogos.resourcedisplay.PaneMenu
import com.solvolio.commonlogos.versepicker.VersePickerScreen
import com.solvolio.digitallibrary.FavoritesManager
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.DelayedWorkingIndicator
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.model.WorkspaceManager

/**
 * Subclasses supply the main view, the titles, the favorites data, the preferences and the empty
 * state manager, and they implement reload and finishParseGuideKeyForQuery; this class decides
 * when those are used.
 */
abstract class GuidePanelFragment(val guideKeyManager: GuideKeyManager) : ReadingPanelFragment() {

    /**
     * The key currently loaded, or null when nothing is loaded. It is set by
     * processPendingRequest, restored in onCreate and written out in onSaveInstanceState.
     */
    var guideKey: GuideKey? = null

    /**
     * onCreate restores this only when a saved guide key also exists, so a saved resource id
     * without a key is dropped on recreation.
     */
    var resourceId: String? = null

    /**
     * True while the panel's views exist and are interactive (from onViewStateRestored until
     * onDestroyView); false otherwise.
     */
    var viewsInteractive: Boolean = false

    /**
     * A request for the guide panel to change the resource and key.
     *
     * If not null, then [processPendingRequest] should be called during [onViewStateRestored] and
     * after this member is set.
     */
    var pendingRequest: GuidePanelArguments? = null
        /**
         * Within this class only makePendingRequest assigns it, and processPendingRequest reads it
         * without clearing it. The same request is therefore evaluated again on each
         * onViewStateRestored; it then usually matches the loaded state and falls to the no-change
         * branch.
         */
        private set

    /**
     * Created in onViewCreated and closed in onDestroyView; calling showWorkingIndicator or
     * hideWorkingIndicator before onViewCreated throws, because the property is lateinit.
     */
    private lateinit var m_workingIndicator: DelayedWorkingIndicator

    /**
     * Rebuilt for each view and nulled in onDestroyView, so showing or hiding the empty state
     * without a view does nothing.
     */
    private var emptyStateViewManager: EmptyStateViewManager? = null

    /**
     * Item ids that createPaneMenu adds and that m_paneMenuItemListener dispatches on.
     */
    protected val MENU_ADD_TO_FAVORITES = 200
    protected val MENU_COLLECTIONS = 300

    /** Pane menu item */
    protected val MENU_VIEW_SETTINGS = 900

    /**
     * Must be available once onViewCreated runs: it receives the workspace touch listener there
     * and is hidden while the empty state is showing.
     */
    protected abstract val mainView: View

    /**
     * Gets the title to display in the navigation box
     */
    protected abstract val panelTitle: String

    /**
     * Gets the subtitle to display in the navigation box
     */
    protected open val panelSubtitle: String
        get() {
            // With no key loaded, the subtitle is empty.
            return guideKey?.render() ?: ""
        }

    /**
     * A string resource id, resolved with getString by the action bar listener's hintText.
     */
    protected open val searchViewHintText: Int
        get() = R.string.enter_passage

    /**
     * A null favoritesDictionary makes addToFavorites only log a warning, and makes
     * tryToUpdateWorksheetSettings skip saving on pause.
     */
    protected abstract val favoritesTitle: String?
    protected abstract val favoritesDictionary: ParametersDictionary?
    protected abstract val preferences: SharedPreferences

    /**
     * Becomes the title of each GuidePanelHistoryItem built by updateHistory.
     */
    protected open val historyTitle: String?
        get() = guideKey?.render()

    /**
     * Creates the manager for the empty state view; called from [onViewCreated].
     */
    protected abstract fun createEmptyStateViewManager(): EmptyStateViewManager?

    override fun onCreate(savedInstanceState: Bundle?) {
        // On recreation the key is rebuilt by GuideKey.create from the string that
        // onSaveInstanceState stored.
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            Log.i(TAG, "Creating GuideFragment from savedInstanceState")

            val keyString = savedInstanceState.getString(KEY_GUIDE_KEY)
            if (keyString != null) {
                guideKey = GuideKey.create(keyString)
                resourceId = savedInstanceState.getString(KEY_RESOURCE_ID)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The saved form is save().toString(), which onCreate hands back to GuideKey.create, so
        // the two must round trip.
        guideKey?.let { outState.putString(KEY_GUIDE_KEY, it.save().toString()) }
        resourceId?.let { outState.putString(KEY_RESOURCE_ID, it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyStateViewManager = createEmptyStateViewManager()
        // The layout must contain a ProgressBar with id loading_progress; the cast throws if the
        // view is missing or is another type.
        m_workingIndicator = DelayedWorkingIndicator(view.findViewById<View>(R.id.loading_progress) as ProgressBar)
        mainView.setOnTouchListener(
            WorkspaceControlService.createTouchListener(
                requireContext(),
                false,
                true
            )
        )
    }

    /**
     * Order matters here. viewsInteractive is set first because processPendingRequest does nothing
     * while it is false. The navigation box and history are then refreshed for whatever the
     * request left loaded.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // The fragment is now in the active state.
        viewsInteractive = true

        setPaneActionBarEditTextListener(m_readingActionBarEditTextListener)

        // Execute any pending requests that were made before the views became interactive
        if (pendingRequest != null) {
            processPendingRequest()
        }

        // Update the history now that it is possibly valid to do so
        // Make sure the panel title matches this resource
        updateNavigationBox()
        // Each call takes a fresh navigation id from the panel back history manager.
        updateHistory(createDefaultNavigationArguments(), true)

        if (hasVerseMapAction()) {
            // The parent fragment must implement IReadingFragment or this cast throws. The verse
            // picker icon is added only when a subclass overrides hasVerseMapAction.
            val parentFragment = parentFragment as IReadingFragment

            parentFragment.readingActionBar.setNavigationIcon(R.drawable.ic_menu_verse_picker) {
                showVersePicker()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
        val intentFilter = IntentFilter()
        // This action string must match the one checked in the receiver's onReceive.
        intentFilter.addAction("WorkspaceControlService.SHOWING_CONTROLS_CHANGED")
        localBroadcastManager.registerReceiver(receiver, intentFilter)

        // Applies the current control state right away, since broadcasts sent while paused were
        // not received.
        updateViewLayoutForControls()
    }

    override fun onPause() {
        super.onPause()

        // Stores the favorites dictionary as the worksheet section settings on every pause.
        tryToUpdateWorksheetSettings()

        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Assumes onViewCreated ran, because m_workingIndicator is lateinit.
        m_workingIndicator.close()
        emptyStateViewManager = null

        // The fragment's view is being removed, so deactivate it until it is re-created
        viewsInteractive = false
    }

    /**
     * Loads the panel with the given key loaded and the given resource loaded. In some cases this
     * will not happen right away and the request will be set pending.
     */
    fun makePendingRequest(request: GuidePanelArguments) {
        // A later request replaces an earlier one that has not yet been applied. If the views are
        // not interactive, processPendingRequest does nothing now and the request is applied in
        // onViewStateRestored.
        this.pendingRequest = request

        processPendingRequest()
    }

    override fun onCreatePaneOptionsMenu() {
        val parentFragment = parentFragment as IReadingFragment

        parentFragment.onCreatePaneOptionsMenu(createPaneMenu())
    }

    /**
     * Three cases. First, a null key in the request shows the empty state and leaves guideKey and
     * resourceId as they were. Second, a changed key, or a non-null resource id that differs from
     * the loaded one, leads to reload. Otherwise nothing happens and a warning is logged. For
     * example, with key A and resource R1 loaded, a request of A with R2 calls reload(R2, null,
     * ...), a request of B with null calls reload(null, B, ...), and a request of A with null
     * changes nothing.
     */
    protected fun processPendingRequest() {
        if (viewsInteractive && pendingRequest != null) {
            if (pendingRequest!!.guideKey == null) {
                // If there is not key specified, then display the empty state screen
                Log.d(TAG, "Showing empty state screen")
                showEmptyStateScreen()
            } else if (pendingRequest!!.guideKey != guideKey ||
                (pendingRequest!!.resourceId != null && pendingRequest!!.resourceId != resourceId)
            ) {
                // The resource or key is different than what is loaded, so load the specified resource and key

                // Update the resource ID if it is not null
                var resourceIdToLoad: String? = null
                // A null resource id in the request means keep the current one, so it never clears
                // resourceId.
                if (pendingRequest!!.resourceId != null && pendingRequest!!.resourceId != resourceId) {
                    resourceIdToLoad = pendingRequest!!.resourceId
                }

                // Update the guide key if it is not null
                var guideKeyToLoad: GuideKey? = null
                if (pendingRequest!!.guideKey != guideKey) {
                    guideKeyToLoad = pendingRequest!!.guideKey
                }

                if (guideKeyToLoad != null || resourceIdToLoad != null) {
                    if (guideKeyToLoad != null) {
                        Log.d(TAG, "Setting guide key = " + guideKeyToLoad.save().toString())
                        guideKey = guideKeyToLoad
                    }
                    if (resourceIdToLoad != null) {
                        Log.d(TAG, "Setting resourceId = $resourceIdToLoad")
                        resourceId = resourceIdToLoad
                    }

                    // Do the actual navigation to load the update resource/key
                    val defaultLinkOptions = PaneLinkOptions.LINK_ON_NAVIGATED

                    // The request's own navigation arguments win; otherwise fresh arguments with
                    // LINK_ON_NAVIGATED and INCLUDE are built. defaultLinkOptions is passed to
                    // reload in both cases.
                    val panelNavigationArguments =
                        pendingRequest!!.panelNavigationArguments ?: ReadingPanelNavigationArguments(
                            getNextNavigationId(),
                            NavigationSource.OTHER,
                            defaultLinkOptions,
                            HistoryOptions.INCLUDE
                        )

                    // The fields are updated before this call, so the subclass sees the new
                    // guideKey and resourceId. Null arguments mean the value is unchanged.
                    reload(resourceIdToLoad, guideKeyToLoad, defaultLinkOptions, panelNavigationArguments)
                }
            } else {
                // The new guide key and resource are both null, so nothing has changed
                Log.w(TAG, "Not navigating getGuideKey()=" + guideKey.toString() + ", getPendingRequest().getGuideKey=" + pendingRequest!!.guideKey)
            }
        }
    }

    /**
     * Postconditions: Reload the panel using the specified resource and key. The implementation
     * of this method should set the title, subtitle, and other information on the panel that is
     * necessary to display the new content.
     */
    protected abstract fun reload(
        resourceId: String?,
        guideKey: GuideKey?,
        defaultLinkOptions: PaneLinkOptions,
        panelNavigationArguments: ReadingPanelNavigationArguments
    )

    protected open fun hasVerseMapAction(): Boolean {
        return false
    }

    /**
     * Records history only when the panel's worksheet section is shown and a key is loaded;
     * otherwise it does nothing.
     */
    protected fun updateHistory(
        panelNavigationArguments: ReadingPanelNavigationArguments,
        successfulNavigation: Boolean
    ) {
        if (!WorkspaceManager.isWorksheetSectionShown(parent.worksheetSectionId)) {
            return
        }

        // Make sure that the fragment is currently loading a guide
        val guideKey = guideKey
        if (guideKey != null) {
            val guideKeyString = guideKey.save().toString()
            val item = GuidePanelHistoryItem(
                historyTitle,
                parent.worksheetSectionId,
                panelNavigationArguments.navigationId,
                panelNavigationArguments.navigationSource,
                readingPanelKind,
                resourceId,
                guideKeyString
            )
            GuidePanelUtility.updateHistory(item, panelNavigationArguments, successfulNavigation)
        }
    }

    /**
     * Updates the navigation box (title & subtitle)
     */
    protected fun updateNavigationBox() {
        // A null context means the fragment is detached, so the title is left alone.
        if (context == null) return

        setTitle(panelTitle)
        // The subtitle also becomes the action bar edit text's prepopulatedText.
        subtitle = panelSubtitle
    }

    protected fun showEmptyStateScreen() {
        // The main view and the empty state view are toggled as a pair; hideEmptyStateScreen
        // reverses this.
        mainView.visibility = View.GONE
        emptyStateViewManager?.show(true)
    }

    protected fun hideEmptyStateScreen() {
        mainView.visibility = View.VISIBLE
        emptyStateViewManager?.show(false)
    }

    protected fun createDefaultNavigationArguments(): ReadingPanelNavigationArguments {
        return ReadingPanelNavigationArguments(
            getNextNavigationId(),
            NavigationSource.OTHER,
            PaneLinkOptions.LINK_ON_NAVIGATED,
            HistoryOptions.INCLUDE
        )
    }

    /**
     * Each history entry and each default set of navigation arguments gets its id from the
     * app-wide history manager's panel back history.
     */
    protected fun getNextNavigationId(): Int {
        val historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext())
        val backHistoryManager = historyManager.panelBackHistoryManager
        return backHistoryManager.nextNavigationId
    }

    protected open fun createPaneMenu(): PaneMenu {
        val paneMenu = PaneMenu()

        // Both items go in group 999 with order 0; they are listed in the order they are added.
        paneMenu.add(999, MENU_ADD_TO_FAVORITES, 0, R.string.add_favorites)
            .setIcon(R.drawable.ic_menu_favorites)

        paneMenu.add(999, MENU_VIEW_SETTINGS, 0, R.string.display_settings)
            .setIcon(R.drawable.ic_menu_view_settings)

        // Installed through paneMenuListener, so a subclass that overrides that property replaces
        // the handling of all items.
        paneMenu.setPaneMenuItemListener(this.paneMenuListener)

        return paneMenu
    }

    protected open val paneMenuListener: PaneMenu.PaneMenuItemListener
        get() = m_paneMenuItemListener

    protected fun tryToUpdateWorksheetSettings() {
        val parametersDictionary = favoritesDictionary
        if (parametersDictionary != null) {
            // The settings are stored as the dictionary's string form.
            WorkspaceManager.updateWorksheetSectionSettings(parent.worksheetSectionId, parametersDictionary.toString())
        }
    }

    fun showVersePicker() {
        // The event label joins the resource id and the key's string form with a slash; either may
        // print as null.
        TrackerUtility.sendEvent("Reading Action", "Table of Contents", "guideKey", "$resourceId/$guideKey")
        startVersePicker()
    }

    private fun startVersePicker() {
        val resourceId = resourceId

        // The picker is offered this resource as its default only if the library catalog reports
        // Bible milestones for it; otherwise an empty string is passed.
        val defaultResourceId = if (resourceId != null && CommonLogosServices.getLibraryCatalog().hasBibleMilestones(resourceId)) {
            resourceId
        } else {
            ""
        }

        val screen = VersePickerScreen(false, defaultResourceId, "")
        // With no context there is no navigator, and only a toast reports the failure.
        val screenNavigator = context?.let { ScreenNavigator.get(it) }
        if (screenNavigator != null) {
            screenNavigator
                .buildNavigation(screen)
                .excludeFromHistory()
                .forResult { result ->
                    screenNavigator.goBack()
                    versePickerResult(result)
                }
                .go()
        } else {
            Toast.makeText(ApplicationUtility.getApplicationContext(), R.string.navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The result must be a String or the cast throws. Only a LogosResUri with a reference becomes
     * a ReferenceGuideKey; anything else is just logged as an error.
     */
    internal fun versePickerResult(result: Any) {
        var loadedGuideKey = false

        val resultAsString = result as String
        val uri = LogosResUri.tryCreate(resultAsString)
        if (uri != null && uri.reference != null) {
            finishParseGuideKeyForQuery(ReferenceGuideKey(uri.reference))
            updateNavigationBox()
            updateHistory(createDefaultNavigationArguments(), true)
            loadedGuideKey = true
        }

        if (!loadedGuideKey) {
            Log.e(TAG, "Could not load result from LogosResUri: $resultAsString")
        }
    }

    /**
     * The raw query is shown at once as the subtitle. The navigation box is refreshed only while
     * the views are interactive, when it replaces that text with the subtitle rendered from the
     * key.
     */
    protected open fun onStartParseGuideKeyForQuery(query: String) {
        subtitle = query

        finishParseGuideKeyForQuery(UnparsedGuideKey(query))
        updateHistory(createDefaultNavigationArguments(), true)
        if (viewsInteractive) {
            updateNavigationBox()
        }
    }

    protected abstract fun finishParseGuideKeyForQuery(guideKey: GuideKey)

    protected fun showWorkingIndicator() {
        m_workingIndicator.show(true)
    }

    protected fun hideWorkingIndicator() {
        m_workingIndicator.hide()
    }

    /**
     * The favorite is created from the current dictionary and title; the confirmation toast
     * includes that title.
     */
    private fun addToFavorites() {
        val parametersDictionary = favoritesDictionary
        if (parametersDictionary != null) {
            val favoritesTitle = this.favoritesTitle
            FavoritesManager.getInstance().createFavorite(parametersDictionary, null, favoritesTitle)
            Toast.makeText(
                activity, getString(R.string.favorite_added_message, favoritesTitle), Toast.LENGTH_SHORT
            ).show()
        } else {
            Log.w(TAG, "Can't add a favorite here, key=$guideKey")
        }
    }

    private val m_paneMenuItemListener: PaneMenu.PaneMenuItemListener =
        object : PaneMenu.PaneMenuItemListener {
            override fun onPaneOptionsItemSelected(item: PaneMenu.PaneMenuItem) {
                val id = item.itemId
                if (id == MENU_ADD_TO_FAVORITES) {
                    TrackerUtility.sendEvent("Reading Action", "Add Favorite")
                    addToFavorites()
                } else if (id == MENU_VIEW_SETTINGS) {
                    TrackerUtility.sendEvent("Reading Action", "Display Settings")
                    // The settings screen receives a SettingsToDisplay under the
                    // "SettingsToDisplay" extra.
                    val newIntent = Intent(activity, SettingsActivity::class.java)
                        .putExtra(
                            "SettingsToDisplay", SettingsToDisplay(true, true)
                        )
                    startActivity(newIntent)
                }
            }
        }

    /**
     * This listener is installed in onViewStateRestored; only submitted text reaches
     * loadGuideFromNavigationBox.
     */
    private val m_readingActionBarEditTextListener: IReadingActionBarEditTextListener =
        object : IReadingActionBarEditTextListener {
            override val onQueryTextListener: SearchView.OnQueryTextListener
                get() = object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        Log.d(TAG, "New query text $query")
                        loadGuideFromNavigationBox(query)
                        // Returning true marks the submit as handled; text changes return false
                        // and are left to the SearchView.
                        return true
                    }

                    override fun onQueryTextChange(newText: String): Boolean = false
                }

            override val prepopulatedText: String
                get() = subtitle

            override val hintText: String get() = getString(searchViewHintText)

            override fun allowEditingText(): Boolean = true

            override val imeOptions: Int
                get() = EditorInfo.IME_ACTION_SEARCH
        }

    /**
     * The activity must be an ApplicationActivity or the cast throws. An empty or null query only
     * refreshes the navigation box, which restores the title and subtitle over the edited text.
     */
    internal fun loadGuideFromNavigationBox(query: String?) {
        (activity as ApplicationActivity).hideSoftKeyboard()

        if (query.isNullOrEmpty()) {
            // Don't change the key if the query is null or empty
            updateNavigationBox()
        } else {
            onStartParseGuideKeyForQuery(query)
            updateHistory(createDefaultNavigationArguments(), true)
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while the fragment is
     * resumed.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("WorkspaceControlService.SHOWING_CONTROLS_CHANGED" == intent.action) {
                updateViewLayoutForControls()
            }
        }
    }

    /**
     * Acts only when the root view is a RelativeLayout with margin layout params. While controls
     * are showing, the margins come from the workspace top padding and control height dimensions;
     * otherwise both are 0. Without a WorkspaceControlService the controls count as hidden.
     */
    private fun updateViewLayoutForControls() {
        val view = view
        if (view is RelativeLayout) {
            val layoutParams = view.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val service = WorkspaceControlService.get(context)
                val showingControls = (service != null && service.showingControls())
                val topMargin = if (showingControls) getDimension(R.dimen.workspaceContentTopPadding).toInt() else 0
                val bottomMargin = if (showingControls) getDimension(R.dimen.workspaceControlHeightExcludingShadow).toInt() else 0

                layoutParams.topMargin = topMargin
                layoutParams.bottomMargin = bottomMargin

                // The params object is assigned back so the changed margins trigger a new layout.
                view.layoutParams = layoutParams
            }
        }
    }

    companion object {
        internal const val TAG = "GuidePanelFragment"

        /**
         * Bundle keys shared by onSaveInstanceState and onCreate.
         */
        protected val KEY_RESOURCE_ID: String = "ResourceId"
        protected val KEY_GUIDE_KEY: String = "GuideKey"
    }
}
