/*
 * Builds the shared library screen that subclasses customise, shown either embedded with a
 * caller-supplied toolbar or as a full-screen dialog, optionally as a picker that hands a chosen
 * resource back to a target fragment. Search text, sort choice, facet chips, catalog updates and
 * connectivity changes all lead to sendRefreshBroadcast, which sends a local NeedsRefresh intent
 * either at once or after a 1500 ms debounce. A receiver registered in onResume and unregistered
 * in onPause reacts to loader and selection broadcasts by driving the progress bar, the selection
 * toolbar and the options menu. Presenters and views are built in onCreateView, the child resource
 * list is added in onViewCreated, and filter state is saved in onDestroyView.
 */
package com.solvolio.commonlogos.library.resources.view

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import com.solvolio.architecture.LogosMessagebar
import com.solvolio.architecture.facetfilter.view.ChipView
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.IPickerMenuItems
import com.solvolio.commonlogos.InAppPurchasing
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.StoreActivity
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.TextWatcherAdapter
import com.solvolio.commonlogos.audio.ReadAlongResourceManager
import com.solvolio.commonlogos.databinding.FragmentLibraryBinding
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.view.LibraryFacetFilterFragment
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourcePresenter
import com.solvolio.commonlogos.library.resources.presenter.StateSaver
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.commonlogos.library.resources.viewinterface.IResourceSelectedListener
import com.solvolio.commonlogos.reading.ReadingFragmentInterface
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanCreated
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.LibraryCatalogUpdateListener
import com.solvolio.digitallibrary.LibraryCatalogUpdateProgress
import com.solvolio.digitallibrary.LibraryCatalogUpdateState
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.LengthUtility
import com.solvolio.utility.android.MenuItemUtility
import com.solvolio.utility.android.NetworkConnectivityMonitor
import com.solvolio.utility.android.NetworkConnectivityUtility
import com.solvolio.workspace.ReadLaterScreen
import com.solvolio.workspace.model.WorkspaceManager

import java.text.NumberFormat
import java.util.EnumSet
import java.util.Timer
import java.util.TimerTask

/**
 * Subclasses must supply isShowShoppingCart and getScreenName, and must assign the toolbar through
 * setToolbar before onViewCreated and onResume run, since both read it unconditionally or on their
 * dialog or embedded branch.
 */
abstract class LibraryFragmentBase : DialogFragment(), IBackButtonListener, IPickerMenuItems, ILibraryParentFragment, 
    IReadingPlanCreated {
    
    private lateinit var initialActivity: Activity
    private lateinit var libraryFilter: ClearableAutoCompleteTextView
    private lateinit var sort: LibrarySort
    private lateinit var progressBar: ProgressBar
    /**
     * Non-null only between onResume and onPause; onPause relies on it being set and clears it
     * afterwards.
     */
    private var receiver: BroadcastReceiver? = null
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Both flags come from the fragment arguments in onCreate and stay false when no arguments are
     * given.
     */
    private var showAsDialog = false
    private var showAsPicker = false
    /**
     * Must be non-null whenever createOptionsMenu reaches the store check with isShowShoppingCart
     * true.
     */
    private var inAppPurchasing: InAppPurchasing? = null
    private lateinit var cancelDownloadsStatusView: CancelDownloadStatusView
    override lateinit var downloadPresenter: ResourceDownloadPresenter
    override lateinit var downloadProgressManager: DownloadProgressManager
    override lateinit var resourcePresenter: ResourcePresenter
    override lateinit var selectionPresenter: LibrarySelectionPresenter
    protected lateinit var toolbar: Toolbar
    private var audio = false // Needed for compatibility with ILibraryParentFragment.
    private lateinit var sortImage: ImageView
    private lateinit var chipView: ChipView<FacetTerm>
    private lateinit var facetFilterIcon: ImageView
    private lateinit var resourceCount: TextView
    /**
     * Becomes true at the end of onCreateView, once selectionPresenter exists; createOptionsMenu
     * reads it to avoid touching the presenter earlier.
     */
    private var initialised = false
    /**
     * Holds at most one pending delayed refresh; every sendRefreshBroadcast call cancels and
     * replaces it.
     */
    private var broadcastDelayTimer: Timer? = null
    /**
     * True while the library catalog reports an update; loader broadcasts then leave the progress
     * bar to the catalog listener.
     */
    private var isLibraryUpdateInProgress = false
    private var isStopped = false
    private lateinit var suggestSearchInBooksManager: SuggestSearchInBooksManager

    private var _binding: FragmentLibraryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, which sets the backing field to null.
     */
    private val binding get() = _binding!!

    /**
     * Lazy so that the abstract getScreenName is called on first use, after subclass construction
     * has completed, rather than during base-class initialisation.
     */
    private val stateSaver by lazy { StateSaver(getScreenName()) }
    
    /**
     * onCreate adds argument types into this same set through the getter, so duplicates collapse
     * and any types already present are kept.
     */
    private var requestedResourceTypes = EnumSet.noneOf(CommonResourceType::class.java)
    
    override fun getRequestedResourceTypes(): EnumSet<CommonResourceType> {
        return requestedResourceTypes
    }
    
    open fun setRequestedResourceTypes(requestedResourceTypes: EnumSet<CommonResourceType>) {
        this.requestedResourceTypes = requestedResourceTypes
    }

    private var traitText = ""

    override fun getTraitText(): String {
        return traitText
    }

    open fun setTraitText(traitText: String) {
        this.traitText = traitText
    }

    override fun isAudio() = audio

    open fun setAudio(isAudio: Boolean) {
        audio = isAudio
    }

    /**
     * Holds only user-chosen facet terms; hidden filters from subclasses are merged in by the
     * filters getter rather than stored here.
     */
    private var filtersAppliedList = mutableListOf<FacetTerm>()

    open val useTrailingTitleFormat = false
    open val allowSelecting = true
    override fun getHiddenFilters(): List<FacetTerm> = listOf()
    
    /**
     * Falls back to the offline title when isConnected is false; the default lets the dialog use
     * the connected title.
     */
    open fun getScreenTitle(isConnected: Boolean = true): String =
        if (isConnected) getString(R.string.library) else getString(R.string.library_offline)

    open fun searchHint(): String = getString(R.string.library_search_hint)

    override open val showDownloadButton = true

    abstract val isShowShoppingCart: Boolean

    abstract fun getScreenName(): String

    /**
     * Supplies the index the sort popup highlights when opened.
     */
    override val selectedSortColumnIndex get() = sort.sortColumnIndex

    private val onNetworkConnectionChanged = object : NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener {
        override fun onNetworkConnectivityChanged(wasConnected: Boolean, connected: Boolean, wasWifi: Boolean, wasCellular: Boolean) {
            // Only a real change in connectivity triggers an immediate, scroll-to-top refresh; the
            // title is updated on every callback either way.
            if (connected != wasConnected) {
                sendRefreshBroadcast(true)
            }

            refreshTitle(connected)
        }
    }

    /**
     * Each keystroke restarts the 1500 ms debounce, so typing "gen" quickly yields a single
     * refresh 1500 ms after the last letter.
     */
    private val filterTextChangedListener = TextWatcherAdapter { charSequence ->
        sendRefreshBroadcast(true, false)
        suggestSearchInBooksManager.userTyped(charSequence)

        // A length of exactly one records a search event once per fresh query rather than on every
        // keystroke.
        if (charSequence.length == 1)
            TrackerUtility.sendEvent("Library", "Search")
    }

    /**
     * Registered with the catalog in onResume and cleared in onPause; it hops to the UI thread and
     * issues a debounced refresh only while sorting by recent.
     */
    private val refreshRecentSortCallback = Runnable {
        initialActivity.runOnUiThread {
            if (sort.sortColumn === SORT_COLUMN.recent)
                sendRefreshBroadcast(false, false)
        }
    }

    private val libraryCatalogUpdateListener = object : LibraryCatalogUpdateListener {
        override fun onResourceInfoUpdated(resourceIds: MutableList<String>) {
            initialActivity.runOnUiThread {
                // During a catalog update, small batches still refresh but large ones wait for the
                // final result; a batch of 3 ids refreshes, a batch of 25 does not. Outside an
                // update any batch refreshes.
                if (!isLibraryUpdateInProgress || resourceIds.size < 10) {
                    sendRefreshBroadcast(false, false)
                }
            }
        }

        override fun onLibraryCatalogUpdated(
            kind: LibraryCatalogUpdateState,
            progress: LibraryCatalogUpdateProgress
        ) {
            initialActivity.runOnUiThread {
                when (kind) {
                    LibraryCatalogUpdateState.UPDATE_STARTING -> {
                        isLibraryUpdateInProgress = true
                        updateProgressBar(false, true, 0)
                    }
                    LibraryCatalogUpdateState.UPDATE_PROGRESSING -> {
                        // The fraction is scaled by 10000, so a percentUpdated of 0.42 sets
                        // progress 4200 on a determinate bar.
                        updateProgressBar(true, true, (progress.percentUpdated * 10000).toInt())
                    }
                    LibraryCatalogUpdateState.UPDATE_SUCCEEDED -> {
                        updateProgressBar(false, false, -1)
                        isLibraryUpdateInProgress = false
                        // A finished update refreshes and shows a toast only when at least one
                        // resource changed; otherwise the list is left as it is.
                        if (progress.updatedResources > 0) {
                            Toast.makeText(
                                initialActivity,
                                R.string.library_updated,
                                Toast.LENGTH_SHORT
                            ).show()
                            sendRefreshBroadcast(false)
                        }
                    }
                    // Cancellation and failure clear the bar and refresh if some resources were
                    // already updated, but show no toast.
                    LibraryCatalogUpdateState.UPDATE_CANCELLED,
                    LibraryCatalogUpdateState.UPDATE_FAILED -> {
                        updateProgressBar(false, false, -1)
                        isLibraryUpdateInProgress = false
                        if (progress.updatedResources > 0) {
                            sendRefreshBroadcast(false)
                        }
                    }
                    else -> throw IllegalArgumentException(kind.toString())
                }
            }
        }
    }

    /**
     * Created once per fragment with the application context; monitoring is started in onResume
     * and stopped in onPause.
     */
    private val networkMonitor = NetworkConnectivityMonitor(ApplicationUtility.getApplicationContext())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments the defaults apply: embedded, not a picker, no resource types, empty
        // trait text, not audio.
        arguments?.let { arguments ->
            showAsDialog = arguments.getBoolean(ARG_SHOW_AS_DIALOG)
            showAsPicker = arguments.getBoolean(ARG_SHOW_AS_PICKER)

            arguments.getStringArrayList(ARG_RESOURCE_TYPES)?.let { resourceTypesStrings ->
                resourceTypesStrings.forEach {
                    // Mutates the set returned by the getter in place; a subclass overriding the
                    // getter decides which set receives these types.
                    getRequestedResourceTypes().add(CommonResourceType.getByTypeName(it))
                }
            }

            val traitText: String = arguments.getString(ARG_TRAIT_TEXT, "")
            setTraitText(traitText)

            setAudio(arguments.getBoolean(ARG_AUDIO, false))
        }

        initialActivity = requireActivity()
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(initialActivity)
        inAppPurchasing = LogosServices.getInAppPurchasingManager(ApplicationUtility.getApplicationContext())
        suggestSearchInBooksManager = SuggestSearchInBooksManager(requireActivity())

        if (showAsDialog) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog)
        }
        // Set explicitly so an embedded library does not create a dialog even though the class
        // extends DialogFragment.
        showsDialog = showAsDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentLibraryBinding.inflate(inflater)

        val libraryCatalog: LibraryCatalog = CommonLogosServices.getLibraryCatalog()
        // Seeds the flag from the catalog's current state so an update already running when the
        // view is created is honoured.
        isLibraryUpdateInProgress = libraryCatalog.isUpdating
        // Paired with removeLibraryCatalogUpdateListener in onDestroyView.
        libraryCatalog.addLibraryCatalogUpdateListener(libraryCatalogUpdateListener)
        sort = LibrarySort(sharedPreferences, object : SortListener {
            override fun sortChanged() {
                sendRefreshBroadcast(true)
            }
        })
        sortImage = binding.sortImage
        // The popup is given a supplier rather than a fixed index so it reads the current sort
        // column each time it opens.
        val sortMenu = PopupMenu(sort.actions, requireContext())
        sortMenu.showOnClicked(sortImage) {
            selectedSortColumnIndex
        }
        libraryFilter = binding.libraryListFilter
        // Offers the SEARCH_FILTERS prefixes as autocomplete suggestions in the search box.
        val adapter =
                ArrayAdapter(initialActivity, R.layout.autocomplete_dropdown, SEARCH_FILTERS)
        libraryFilter.setAdapter(adapter)
        // The restored text is set before the watcher is attached, so restoring it sends no
        // refresh and no search event.
        libraryFilter.setText(stateSaver.getRestoredSearchFilter())
        libraryFilter.addTextChangedListener(filterTextChangedListener)
        libraryFilter.hint = searchHint()
        libraryFilter.clearFocus()
        // On losing focus the keyboard is hidden through the host activity, which must implement
        // ReadingFragmentInterface or the cast throws.
        libraryFilter.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val activity =
                    initialActivity as ReadingFragmentInterface
                activity.hideSoftKeyboard()
            }
        }
        progressBar = binding.progressBar
        // Removing a chip drops that term from the applied list and refreshes immediately,
        // scrolling to the top.
        chipView = ChipView<FacetTerm>(binding.facetFiltersApplied, {
            filtersAppliedList.remove(it)
            sendRefreshBroadcast(true, true)
        }, context)
        facetFilterIcon = binding.facetFilter
        facetFilterIcon.setOnClickListener {
            // The facet dialog receives the current search text, types, audio flag and screen
            // name, and is told to run as a dialog only when this fragment is embedded.
            val fragment = LibraryFacetFilterFragment.newInstance(
                libraryFilter.text.toString(),
                getRequestedResourceTypes(),
                isAudio(),
                !showAsDialog,
                getScreenName()
            )
            fragment.setTargetFragment(this@LibraryFragmentBase, 1)
            fragment.show(parentFragmentManager, "FacetFilter")
        }

        suggestSearchInBooksManager.setMessagebar(binding.includeMessageBar.messagebar)

        resourceCount = binding.resourceCount
        // The trailing format shows the count title and hides the "in your library" text.
        if (useTrailingTitleFormat) {
            binding.resourcesCountTitle.visibility = View.VISIBLE
            binding.inYourLibrary.visibility = View.GONE
        }

        // Selection, download and resource presenters are created here, after the binding exists,
        // because their views come from it.
        selectionPresenter =
            LibrarySelectionPresenter(SelectBottomView(binding.includeSelectBottomBar), this)
        cancelDownloadsStatusView = CancelDownloadStatusView(binding.root)
        downloadPresenter = ResourceDownloadPresenter(cancelDownloadsStatusView)
        downloadProgressManager = DownloadProgressManager(initialActivity)
        resourcePresenter = ResourcePresenter(this)

        suggestSearchInBooksManager.prepareToShowIfNecessary()
        initialised = true

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only on a fresh start is a new resource list added; after recreation the child fragment
        // manager restores the existing one.
        savedInstanceState ?: run {
            val resourceListFragment = createResourceListFragment()
            // Any back-stack entry is popped first so the new list starts from an empty child
            // stack.
            childFragmentManager.popBackStackImmediate()
            childFragmentManager.beginTransaction()
                    .add(R.id.master_pane, resourceListFragment)
                    .commit()
        }

        // Restores the applied facets saved by stateSaver and shows only those that are not hidden
        // filters.
        filtersAppliedList.clear()
        filtersAppliedList.addAll(stateSaver.getRestoredFiltersAppliedList())
        chipView.addAllChips(getFilterTermsToShow())
        // Embedded mode builds the menu on the supplied toolbar; dialog mode uses the dialog
        // toolbar configured next.
        if (!showAsDialog) {
            val toolbarMenu: Menu = toolbar.menu
            createOptionsMenu(toolbarMenu)
        }

        configureDialogToolbar()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds an AppCompat dialog with the fragment's theme, titled with the connected title
        // and dismissible by tapping outside.
        val dialog = AppCompatDialog(activity, theme)
        dialog.setTitle(getScreenTitle())
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dialog gets a slide animation, while an embedded fragment instead takes part in
        // options-menu callbacks.
        if (showAsDialog) {
            dialog?.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
        } else {
            setHasOptionsMenu(true)
        }
    }

    private fun configureDialogToolbar() {
        // The dialog toolbar is shown only in dialog mode and gets a tinted close icon that
        // dismisses the fragment.
        binding.dialogToolbar.visibility = if (showAsDialog) View.VISIBLE else View.GONE
        if (showAsDialog) {
            val icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_x_24_blue, null)
            icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextUtility.obtainStyledColorAttribute(activity, R.attr.toolbarIconColor),
                BlendModeCompat.SRC_ATOP
            )
            toolbar.navigationIcon = icon

            toolbar.setNavigationOnClickListener {
                dismiss()
            }

            // The title reflects connectivity at the moment the view is set up; later changes come
            // from the network listener.
            refreshTitle(NetworkConnectivityUtility.isConnected(activity))
        }
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to full screen; embedded mode has no dialog, so this does
        // nothing there.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        isStopped = false
        // An optional "TrackerPage" argument names the screen view reported on each start.
        if (arguments != null) {
            val trackerPage = requireArguments().getString("TrackerPage")
            if (trackerPage != null) {
                TrackerUtility.sendView(trackerPage)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Monitoring, the title, the menu, the receiver, the recent-sort callback and download
        // progress are all set up here and torn down in onPause.
        networkMonitor.startMonitoring(onNetworkConnectionChanged)
        refreshTitle(NetworkConnectivityUtility.isConnected(activity))

        if (!showAsDialog) {
            val toolbarMenu: Menu = toolbar.menu
            createOptionsMenu(toolbarMenu)
        }

        // Listens for list loading start and stop and for selection-mode changes, all sent through
        // LocalBroadcastManager.
        val libraryListFilterIntent = IntentFilter()
        libraryListFilterIntent.addAction("LibraryLoader.LOADING_START")
        libraryListFilterIntent.addAction("LibraryLoader.LOADING_STOP")
        libraryListFilterIntent.addAction("LibrarySelectionPresenter.SELECT_STATE_CHANGED")
        receiver = createBroadcastReceiver()
        LocalBroadcastManager.getInstance(requireActivity())
                .registerReceiver(receiver!!, libraryListFilterIntent)
        val libraryCatalog = CommonLogosServices.getLibraryCatalog()
        libraryCatalog.setRefreshRecentSortCallback(refreshRecentSortCallback)
        downloadProgressManager.startMonitoring()
        // Matches the bar to any catalog update already underway: a non-zero fraction gives a
        // determinate bar, zero gives a spinner, no progress hides it.
        val progress = libraryCatalog.updateProgress
        if (progress != null) {
            if (progress.percentUpdated != 0.0) {
                updateProgressBar(true, true, (progress.percentUpdated * 10000).toInt())
            } else {
                updateProgressBar(false, true, -1)
            }
        } else {
            updateProgressBar(false, false, -1)
        }
    }

    override fun onPause() {
        super.onPause()
        // Undoes the onResume registrations in turn; the receiver must still be set here for the
        // unregister call.
        suggestSearchInBooksManager.closeDialog()
        downloadProgressManager.stopMonitoring()
        cancelBroadcastDelayTimer()
        LocalBroadcastManager.getInstance(requireActivity())
                .unregisterReceiver(receiver!!)
        receiver = null
        networkMonitor.stopMonitoring()
        CommonLogosServices.getLibraryCatalog().setRefreshRecentSortCallback(null)
        // Hides the keyboard through the host activity, which must implement
        // ReadingFragmentInterface.
        val activity = initialActivity as ReadingFragmentInterface
        activity.hideSoftKeyboard()
    }

    override fun onStop() {
        super.onStop()
        // Records that the screen has stopped and sends the exit event.
        isStopped = true
        TrackerUtility.sendEvent("Library", "Done to Exit")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the catalog listener added in onCreateView and cancels any pending refresh so no
        // callback touches the released binding.
        CommonLogosServices.getLibraryCatalog()
                .removeLibraryCatalogUpdateListener(libraryCatalogUpdateListener)
        cancelBroadcastDelayTimer()
        downloadPresenter.stopShowingStatus()
        libraryFilter.removeTextChangedListener(filterTextChangedListener)
        // Saves only visible filter terms with the current search text; hidden filters are
        // supplied again by the subclass.
        stateSaver.saveState(getFilterTermsToShow().toList(), filterText)
        _binding = null
    }

    // IBackButtonListener
    override fun onBackPressed() = activity != null && childFragmentManager.popBackStackImmediate()

    /**
     * Long presses are never consumed.
     */
    override fun onBackLongPressed(): Boolean {
        return false
    }

    // IPickerMenuItems
    override fun updateToolbarMenu() {
        val menu: Menu = toolbar.menu
        createOptionsMenu(menu)
    }

    // IPickerMenuItems
    override fun createOptionsMenu(menu: Menu) {
        // Clearing first lets this be called repeatedly without duplicating items.
        menu.clear()

        if (allowSelecting) {
            // Before onCreateView finishes, the presenter does not exist yet, so the plain
            // select-mode item is shown.
            if (initialised) {
                if (selectionPresenter.isSelectMode) {
                    // In select mode, select-all is preferred when both are enabled, and no item
                    // is added when neither is.
                    when {
                        selectionPresenter.isSelectAllEnabled() -> {
                            menu.add(0, MENU_SELECT_ALL, MENU_SELECT_ALL, R.string.library_select_all).apply {
                                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                            }
                        }
                        selectionPresenter.isUnselectAllEnabled() -> {
                            menu.add(0, MENU_UNSELECT_ALL, MENU_UNSELECT_ALL, R.string.library_unselect_all).apply {
                                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                            }
                        }
                    }
                } else {
                    menu.add(0, MENU_SELECT_MODE, MENU_SELECT_MODE, R.string.select_mode).apply {
                        setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    }
                }
            } else {
                menu.add(0, MENU_SELECT_MODE, MENU_SELECT_MODE, R.string.select_mode).apply {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
            }
        }

        // The store item needs both the subclass flag and purchasing to be allowed;
        // inAppPurchasing must be non-null at this point.
        if (isShowShoppingCart && inAppPurchasing!!.allowInAppPurchasing()) {
            menu.add(0, MENU_STORE, MENU_STORE, R.string.store).apply {
                icon = MenuItemUtility.getMenuDrawable(requireActivity(), R.drawable.ic_menu_store)
                val iconColor = ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.toolbarIconColor)
                icon!!.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        iconColor, BlendModeCompat.MODULATE
                    )
                )
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }
        }
    }

    // IPickerMenuItems
    override fun optionsItemSelected(item: MenuItem): Boolean {
        // Item ids double as their menu order, so the store item, at 100, sorts before the
        // selection items.
        when (item.itemId) {
            MENU_SELECT_MODE -> {
                selectionPresenter.isSelectMode = true
            }
            MENU_UNSELECT_ALL -> {
                selectionPresenter.unselectAll()
            }
            MENU_SELECT_ALL -> {
                selectionPresenter.selectAll()
            }
            MENU_STORE -> {
                TrackerUtility.sendEvent("Library", "Open Store")
                StoreActivity.startStoreActivityHome(initialActivity, "library")
                // Only the store item reports the click as handled here; the other items fall
                // through to the default handling.
                return true
            }
        }

        // The default Fragment implementation returns false.
        return super.onOptionsItemSelected(item)
    }

    open fun showSelectionToolbar(showSelectionNav: Boolean) {
        val iconColor = ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.toolbarIconColor)
        // Select mode clears the title and shows a close icon that leaves select mode; otherwise
        // the title and a back arrow that navigates back return.
        if (showSelectionNav) {
            toolbar.title = null
            val icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_x_24_blue, null)
            icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                iconColor, BlendModeCompat.SRC_ATOP
            )
            toolbar.navigationIcon = icon

            toolbar.setNavigationOnClickListener {
                selectionPresenter.isSelectMode = false
            }
        } else {
            toolbar.title = getScreenTitle()
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)

            // Navigation back requires a ScreenNavigator for this context.
            toolbar.setNavigationOnClickListener {
                val navigator = ScreenNavigator.get(context)
                navigator!!.goBack()
            }
        }

        // Tint the navigation icon with the toolbar icon color.
        toolbar.navigationIcon!!.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            iconColor, BlendModeCompat.MODULATE
        )
    }

    override fun customButtonClicked(resourceInfo: ResourceInfo) {
        // nothing
    }

    override fun shouldShowCustomButton(resourceInfo: ResourceInfo): Boolean  = false

    override fun showKebabMenu(resourceIds: List<String>) {
        // Exactly one id gets the single-resource menu; any other count, including zero, gets the
        // multi-resource menu.
        if (resourceIds.size == 1) {
            ResourceKebabMenu(requireContext(), resourceIds[0], selectionPresenter, this).show()
        } else {
            ResourcesKebabMenu(requireContext(), resourceIds, selectionPresenter, downloadPresenter).show()
        }
    }

    open fun startReadingPlan(resourceId: String) {
        showNewReadingPlanDialog(resourceId)
    }

    override fun updateResourceCount(count: Int) {
        // Formats with the default locale's grouping, so 12345 shows as "12,345" in an English
        // locale.
        resourceCount.text = NumberFormat.getNumberInstance().format(count)
    }

    override fun handleResourceSelected(resourceId: String, play: Boolean) {
        var navigate = true
        // In picker dialog mode the dialog is always dismissed; navigation is skipped only when
        // the target fragment accepts the selection.
        if (showAsPicker && showAsDialog && dialog != null) {
            if (targetFragment is IResourceSelectedListener) {
                (targetFragment as? IResourceSelectedListener)?.resourceSelected(resourceId)
                navigate = false
            }
            dismiss()
        }

        if (play) {
            // Marks the resource to start playing once the reading surface opens, before
            // navigation begins.
            ReadAlongResourceManager.getInstance().pendingPlaySurfaceResourceId = resourceId
        }

        if (navigate) {
            // Returns to the previous screen with a command that opens the chosen resource.
            val appCmd: String = ResourcePanelUtility.createLogos4AppCommand(resourceId, null, null).toString()
            val navigator = ScreenNavigator.get(context)
            navigator!!.goBackWithResult(appCmd)
        }
    }

    fun setResourceSelectedListener(selectionListenerFragment: IResourceSelectedListener) {
        // The listener must also be a Fragment, since it is stored as the target fragment with
        // request code 1.
        setTargetFragment(selectionListenerFragment as Fragment, 1)
    }

    override fun showNewReadingPlanDialog(info: IResourceInfo) {
        showNewReadingPlanDialog(info.resourceId)
    }

    override fun createSearchWorksheetSection(info: IResourceInfo) {
        // Bible resources get a Bible search; all others get a basic search.
        val searchType = if (IResourceInfoUtility.isBible(info)) SearchType.BIBLE else SearchType.BASIC
        val appCommand = SearchAppCommand(
            SearchFeatureArguments(
                info.resourceId,
                null,
                searchType,
                true
            )
        )
        WorkspaceManager.addWorksheet(appCommand.save().toString())
    }

    // IReadingPlanCreated
    override fun readingPlanCreated(readingPlanId: String, readingPlanTitle: String, resourceId: String) {
        // Leaves the library before running the command that opens the new plan's document.
        val navigator = ScreenNavigator.get(context)
        navigator!!.goBack()
        ReadingPlanAppCommand(ReadingPlanScreenType.READING_PLAN_DOCUMENT.name, readingPlanId, readingPlanTitle).execute()
    }

    override fun setFilters(filtersAppliedList: List<FacetTerm>) {
        // Replaces the applied filters with a copy of the given list, redraws the visible chips
        // and refreshes immediately.
        Log.d(TAG, "Library Update facets called with ${filtersAppliedList.size} facets.")

        this.filtersAppliedList = filtersAppliedList.toMutableList()
        chipView.addAllChips(getFilterTermsToShow())
        sendRefreshBroadcast(true, true)
    }

    /**
     * Applied terms come before hidden ones, and distinctBy keeps the first term per label, so an
     * applied term wins over a hidden term with the same label.
     */
    override val filters: MutableList<FacetTerm> get() {
        val filters = filtersAppliedList.toMutableList()
        filters.addAll(getHiddenFilters())
        return filters.distinctBy { it.label }.toMutableList()
    }

    override val filterText get() = libraryFilter.text.toString()

    override fun showAddedToReadLaterMessage(title: CharSequence) {
        // Does nothing once the fragment is detached; otherwise the message is shown on the UI
        // thread.
        activity?.let {
            it.runOnUiThread {
                val messagebar = LogosMessagebar.makeToast(requireContext(), title)
                messagebar.setOnClickListener {
                    messagebar.hide()
                    // Tapping opens the read-later screen outside history; on its result two
                    // screens are popped and the chosen section updates the open worksheet.
                    ScreenNavigator.get(messagebar.context)?.let { navigator ->
                        navigator
                            .buildNavigation(ReadLaterScreen())
                            .excludeFromHistory()
                            .forResult { result ->
                                navigator.goBack()
                                navigator.goBack()
                                WorkspaceManager.updateOpenWorksheetSection(result as String)
                            }
                            .go()
                    }
                }
                messagebar.show()
            }
        }
    }

    protected fun enableSuggestSearchInBooks() {
        suggestSearchInBooksManager.enableSuggestion()
    }

    private fun createResourceListFragment(): Fragment {
        return LibraryResourceListFragment.newInstance()
    }

    private fun showNewReadingPlanDialog(resourceId: String) {
        // Opens the plan creator with this fragment as its handler, so readingPlanCreated is
        // called when a plan is made.
        val newReadingPlanFragment: NewReadingPlanFragment = NewReadingPlanFragment.newInstance("Library", resourceId)
        newReadingPlanFragment.setReadingPlanCreationHandler(this)
        newReadingPlanFragment.show(parentFragmentManager, "NewReadingPlanCreator")
    }

    /**
     * Drops applied terms whose label matches any hidden filter, so subclass-imposed filters never
     * appear as removable chips.
     */
    private fun getFilterTermsToShow(): MutableList<FacetTerm> =
        filtersAppliedList.filter { filter -> getHiddenFilters().all { it.label != filter.label } }.toMutableList()

    private fun refreshTitle(isConnected: Boolean) {
        toolbar.title = getScreenTitle(isConnected)
    }

    protected fun disableActionIconsIfSelectMode(selectMode: Boolean) {
        // While selecting, the search box, sort, facet button and chips are disabled.
        libraryFilter.isEnabled = !selectMode
        sortImage.isEnabled = !selectMode
        facetFilterIcon.isEnabled = !selectMode
        chipView.setEnabled(!selectMode)
    }
    
    fun sendRefreshBroadcast(shouldScrollToTop: Boolean, sendImmediately: Boolean = true) {
        // Any call cancels a pending delayed refresh, so an immediate request also supersedes an
        // earlier delayed one.
        cancelBroadcastDelayTimer()
        if (sendImmediately) {
            doSendRefreshBroadcast(shouldScrollToTop)
        } else {
            // Send after a delay; a newer request cancels this one.
            broadcastDelayTimer = Timer()
            // The task runs on the Timer's own thread, not the UI thread.
            broadcastDelayTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    doSendRefreshBroadcast(shouldScrollToTop)
                }
            }, 1500)
        }
    }
    
    private fun doSendRefreshBroadcast(shouldScrollToTop: Boolean) {
        // The intent carries the scroll-to-top flag and goes through the application-wide local
        // broadcast manager.
        val intent = Intent(LibraryFragmentBase.BROADCAST_NEEDS_REFRESH)
        intent.putExtra(LibraryFragmentBase.BROADCAST_EXTRA_SHOULD_SCROLL_TO_TOP, shouldScrollToTop)
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(intent)
    }

    private fun cancelBroadcastDelayTimer() {
        // Safe to call with nothing pending; the field is left null.
        broadcastDelayTimer?.cancel()
        broadcastDelayTimer = null
    }

    private fun createBroadcastReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Broadcasts delivered after onPause cleared the field are ignored.
                if (receiver == null) return

                when (intent.action) {
                    "LibraryLoader.LOADING_START" -> {
                        // Loading shows a spinner unless a catalog update already owns the bar;
                        // posting defers the change to the bar's UI thread.
                        progressBar.post {
                            if (!isLibraryUpdateInProgress)
                                updateProgressBar(false, true, -1)
                        }
                    }
                    "LibraryLoader.LOADING_STOP" -> {
                        progressBar.post {
                            if (!isLibraryUpdateInProgress)
                                updateProgressBar(false, false, -1)

                            // When loading finishes with text in a focused search box, the
                            // suggestion to search inside books may appear.
                            if (libraryFilter.hasFocus() && filterText.isNotEmpty()) {
                                suggestSearchInBooksManager.showIfNecessary()
                            }
                        }
                    }
                    "LibrarySelectionPresenter.SELECT_STATE_CHANGED" -> {
                        // The select-mode extra defaults to false, so a missing extra restores the
                        // normal toolbar.
                        val selectMode = intent.getBooleanExtra("LibrarySelectionPresenter.extra.SELECT_MODE", false)

                        showSelectionToolbar(selectMode)
                        val menu = toolbar.menu
                        createOptionsMenu(menu)

                        disableActionIconsIfSelectMode(selectMode)
                    }
                }
            }
        }
    }

    fun updateProgressBar(showProgressBar: Boolean, showProgressBarIndeterminate: Boolean, customProgress: Int) {
        // Either flag makes the bar visible, and it is determinate only when showProgressBar is
        // true; (false, true) gives a spinner, (false, false) hides it but keeps its space.
        progressBar.visibility = if (showProgressBar || showProgressBarIndeterminate) View.VISIBLE else View.INVISIBLE
        progressBar.isIndeterminate = !showProgressBar
        // Passing -1 leaves the current progress value untouched.
        if (customProgress > -1) {
            progressBar.progress = customProgress
        }
    }

    /**
     * Lets subclasses check whether setToolbar has been called yet.
     */
    protected val isToolbarInitialized get() =
            this::toolbar.isInitialized

    // Subclasses also assign the property itself, whose JVM setter has this name.
    @JvmName("setToolbarWithPadding")
    protected fun setToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
        // Keeps the existing left, top and bottom padding and sets the right padding to 17 dp
        // converted to pixels.
        toolbar.setPadding(toolbar.paddingLeft,
                toolbar.paddingTop,
                LengthUtility.scaleDipToPx(17),
                toolbar.paddingBottom)
    }

    /**
     * Counts only user-applied facets, not hidden filters.
     */
    protected val isUserFilters get() = filtersAppliedList.isNotEmpty()

    companion object {
        private val TAG = LibraryFragmentBase::class.java.name

        // These keys are shared with the fragments and callers that send or read these intents and
        // arguments.
        const val BROADCAST_NEEDS_REFRESH = "LibraryFragment.NeedsRefresh"
        const val BROADCAST_EXTRA_SHOULD_SCROLL_TO_TOP = "LibraryFragment.ShouldScrollToTop"
        const val ARG_SHOW_AS_DIALOG = "LibraryFragment.ShowAsDialog"
        const val ARG_SHOW_AS_PICKER = "LibraryFragment.ShowAsPicker"
        const val ARG_RESOURCE_TYPES = "LibraryFragment.ResourceTypes"
        const val ARG_TRAIT_TEXT = "LibraryFragment.TraitText"
        const val ARG_AUDIO = "LibraryFragment.Audio"

        // Menu item ids, also used as their sort order within the menu.
        private const val MENU_SELECT_MODE = 101
        private const val MENU_STORE = 100
        private const val MENU_UNSELECT_ALL = 103
        private const val MENU_SELECT_ALL = 102

        // Field prefixes offered as autocomplete suggestions in the search box.
        private val SEARCH_FILTERS = arrayOf(
                "local:",
                "title:",
                "author:",
                "subject:",
                "type:",
                "abbrev:",
                "epubdate:",
                "pubdate:",
                "publisher:",
                "series:",
                "lang:",
                "rating:",
                "mytag:")
    }
}
