/*
 * Shows the current workspace's worksheets as a horizontal, snapping carousel of scaled-down
 * cards, and lets the user add, remove, reorder, link and open them through WorkspaceManager,
 * whose observers feed changes back into the adapter. Views are built in onActivityCreated, but
 * all card geometry waits for the container's first measurement: currentDisplaySize and the scale
 * constants drive layoutRecycler, ItemDecoration and calculateItemXOffset together. Normal,
 * linking and reordering modes, and the enter and exit transitions, are shown by scaling and
 * translating the whole recycler with AnimatorSets while the toolbar controls fade. The flag
 * isScrollOnSelectedEnabled is shared by the removal callbacks, the observers and the exit
 * animator, and decides whether a selection change scrolls the carousel.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.animation.onAnimationEnd
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.unsubscribeAll
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility
import com.solvolio.navigation.AnimationDuration
import com.solvolio.navigation.Navigable
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.PathInterpolatorCompatUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.view.WorkspaceEditorView
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.Workspace
import com.solvolio.workspace.model.WorkspaceManager
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * Implements the navigation, drag-start and parent-fragment contracts, so other screens, card
 * holders and the layouts popup can call back into the editor.
 */
class WorkspaceEditorFragment : WorkspaceAnimationFragment(), Navigable, OnStartDragListener, IWorkspaceParentFragment {
    internal lateinit var recycler: RecyclerView
    private lateinit var container: WorkspaceEditorView
    /**
     * Only NORMAL and LINKING are ever assigned here; reordering lives in the adapter and the
     * zoom, so drag and Back checks still see NORMAL while reordering.
     */
    private var mode = EditorMode.NORMAL
    private lateinit var worksheetsLinked: TextView
    private lateinit var linkingDescription: TextView
    private lateinit var selectAll: Button
    private lateinit var deselectAll: Button
    private lateinit var backArrow: ImageButton
    private lateinit var linkWorksheetsButton: ImageButton
    private lateinit var addWorksheetButton: ImageButton
    private lateinit var workspaceLayoutsButton: ImageButton
    private lateinit var bibleButton: ImageButton
    private lateinit var modalPopup: FrameLayout
    private lateinit var workspace: Workspace
    private lateinit var adapter:   WorkspaceEditorWorksheetAdapter
    private lateinit var layoutManager: ScrollLayoutManager
    private lateinit var snapHelper: LinearSnapHelper
    private lateinit var itemTouchHelper: ItemTouchHelper
    private lateinit var animationControl: IAnimationControl

    /**
     * Display size for each orientation, one measured and the other estimated by
     * updateDisplaySize; currentDisplaySize refers to one of them and drives all card geometry.
     */
    private lateinit var displaySizeLandscape: Point
    private lateinit var displaySizePortrait: Point
    private lateinit var currentDisplaySize: Point

    private val subscriptions = mutableListOf<Subscription>()
    /**
     * Gap in pixels on each side of a card, applied by ItemDecoration and subtracted in
     * calculateItemXOffset; it is a raw pixel count, not scaled by density.
     */
    private val itemInnerMargin = 24
    /**
     * Set once the container has been measured; until then onConfigurationChanged returns early
     * because the display sizes have not been measured.
     */
    private var measured = false
    /**
     * Top of the window's visible frame, used by updateDisplaySize to move the status bar height
     * from one axis to the other when estimating the other orientation.
     */
    private var statusBarHeight = 0

    /**
     * Card size as a fraction of the display in normal mode: a 1080 x 1920 display gives 632 x
     * 1123 cards.
     */
    private val normalRecyclerScale   = 0.585f
    private val linkingRecyclerScale = 0.46f
    private val reorderingRecyclerScale = 0.46f

    /**
     * These are scales applied to the recycler itself, relative to its normal layout: 1/0.585 ≈
     * 1.709 blows a card up to full display size for the enter and exit zooms, and 0.46/0.585 ≈
     * 0.786 shrinks the recycler for linking and reordering.
     */
    private val fullToNormalRecyclerScale = 1/normalRecyclerScale
    private val linkingToNormalRecyclerScale = linkingRecyclerScale/normalRecyclerScale
    private val reorderingToNormalRecyclerScale = reorderingRecyclerScale/normalRecyclerScale
    /**
     * Evaluates to 0.585 + 0.415/2 = 0.7925, the fraction of the container height where
     * initializeViews places bottomGuide.
     */
    private val bottomGuidePercent = normalRecyclerScale + ((1f - normalRecyclerScale)/2f)

    /**
     * Milliseconds for the linking and reordering zooms; the enter and exit zooms use 485 instead.
     */
    private val zoomDuration: Long = 250
    /**
     * Cleared by the adapter's removal callbacks, set again by onRemoved and by the end of the
     * exit animation; while false, setSelectedWorksheet returns without scrolling.
     */
    private var isScrollOnSelectedEnabled = true


    /**
     * Adds each worksheet from the incoming screen whose id is not already in the current
     * workspace, so ids already present are skipped; this is a linear scan per incoming worksheet.
     * The bundle must hold a WorkspaceEditorScreen under "Screen", or the !! throws.
     */
    override fun navigate(bundle: Bundle) {
        val screen = bundle.getParcelable<WorkspaceEditorScreen>("Screen")!!
        for (worksheet in screen.newWorksheets) {
            var isWorksheetNew = true

            for (otherWorksheet in WorkspaceManager.currentWorkspace.worksheets) {
                if (otherWorksheet.id == worksheet.id) {
                    isWorksheetNew = false
                }
            }

            if (isWorksheetNew) {
                WorkspaceManager.addWorksheet(worksheet)
            }
        }
    }

    /**
     * Wires the adapter's callbacks before any view exists; each one turns an id or adapter
     * position into a worksheet index and calls WorkspaceManager, while the carousel itself is
     * updated by the observers registered in onActivityCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cached reference; onChanged replaces it through updateCurrentWorkspace when another
        // workspace becomes current.
        workspace = WorkspaceManager.currentWorkspace
        adapter = WorkspaceEditorWorksheetAdapter(this, ScreenNavigator.get(context))
        // The host activity must implement IAnimationControl, or this cast throws; its
        // animationState decides how selection changes scroll.
        animationControl = activity as IAnimationControl
        adapter.setItems(workspace.worksheets)

        adapter.onSectionClicked = { worksheetId: String, _: String ->
            goToWorksheet(worksheetId)
        }

        adapter.onAddItemToBeginning = {
            addWorksheet(0)
        }

        adapter.onAddItemToEnd = {
            addWorksheet(workspace.worksheets.size)
        }

        adapter.onItemRemoved = { worksheetId ->
            val index = workspace.worksheets.indexOfFirst { it.id == worksheetId }

            if (index != -1) {
                // Turned off before removing, so a selection change reported during the removal
                // does not scroll the carousel; the onRemoved observer turns it back on.
                isScrollOnSelectedEnabled = false
                WorkspaceManager.removeWorksheet(index)
            }
        }

        // Same as onItemRemoved but keyed by adapter position; a mapping result of -1 means the
        // position holds no worksheet, and nothing is removed.
        adapter.onPositionRemoved = { position ->
            val worksheetIndex = adapter.getWorksheetIndexForAdapterIndex(position)

            if (worksheetIndex != -1) {
                isScrollOnSelectedEnabled = false
                WorkspaceManager.removeWorksheet(worksheetIndex)
            }
        }

        // Removes one split section rather than the whole worksheet; scroll on selection is left
        // enabled here.
        adapter.onSectionRemoved = { worksheetId, splitIndex ->
            val index = workspace.worksheets.indexOfFirst { it.id == worksheetId }

            if (index != -1) {
                WorkspaceManager.removeWorksheetSection(index, splitIndex)
            }
        }

        // Called while a card is being dragged; swaps the two worksheets the positions map to, and
        // ignores the step if either maps to -1.
        adapter.onItemsChangedPosition = { fromPosition, toPosition ->
            val fromIndex = adapter.getWorksheetIndexForAdapterIndex(fromPosition)
            val toIndex = adapter.getWorksheetIndexForAdapterIndex(toPosition)

            if (fromIndex != -1 && toIndex != -1) {
                WorkspaceManager.swapWorksheetPositions(fromIndex, toIndex)
            }
        }

        // Called when the drag ends, with its start and end positions, to record the final place
        // through updateWorksheetPosition.
        adapter.onItemReleased = { fromPosition, toPosition ->
            val fromIndex = adapter.getWorksheetIndexForAdapterIndex(fromPosition)
            val toIndex = adapter.getWorksheetIndexForAdapterIndex(toPosition)

            if (fromIndex != -1 && toIndex != -1) {
                WorkspaceManager.updateWorksheetPosition(fromIndex, toIndex)
            }
        }
    }

    /**
     * Inflates the layout and defers all size-dependent work to the container's first measurement,
     * because card sizes come from the measured container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.workspace_editor, container, false) as ViewGroup
        this.container = view.findViewById(R.id.container)
        // Hidden below the workspace, as the exit zoom leaves it, until the enter zoom shows it: touches the page
        // doesn't take would reach its cards.
        this.container.visibility = View.INVISIBLE

        // Uses recycler, layoutManager and snapHelper, which initializeViews sets in
        // onActivityCreated; this relies on that having run before the container is measured.
        this.container.onMeasured {
            measured = true

            // Determine screen size.
            val rect = Rect()
            val window = requireActivity().window

            // The top of the visible display frame is the status bar height.
            window.decorView.getWindowVisibleDisplayFrame(rect)

            // With the status bar at the top of the window, rect.top equals its height, for
            // example 63 px.
            statusBarHeight = rect.top

            updateDisplaySize()
            layoutRecycler()
            // The first layout made the holders before the sizes were known: setting the adapter again makes them anew.
            recycler.adapter = adapter
            // Jumps to the selected worksheet now that calculateItemXOffset works from real sizes.
            setSelectedWorksheet(workspace.selectedIndex)
        }

        return view
    }

    /**
     * Registers the worksheet, workspace and Back observers, all kept in subscriptions so
     * onDestroyView can drop them together, then looks the views up and wires them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        WorkspaceManager.observeWorksheets(object : WorkspaceManager.WorksheetsObserver {
            override fun onNavigated(index: Int) {}
            // Rebinds only the centred card.
            override fun onSplitterPositionChanged() {
                adapter.bindUpdate(getCurrentAdapterIndex())
            }

            // Inserts the card; when the add came from the workspace (FROM_WORKSPACE_ADD), the new
            // worksheet is opened after the add animation's delay.
            override fun onAdded(index: Int, worksheet: Worksheet, animate: Boolean) {
                adapter.addWorksheet(index, worksheet)

                if (animationControl.animationState == AnimationState.FROM_WORKSPACE_ADD) {
                    zoomIntoWorksheetAfterAnimation(index)
                }

                // Shown again because hideUnusedButtons removes them once the workspace becomes
                // empty.
                backArrow.visibility = View.VISIBLE
                linkWorksheetsButton.visibility = View.VISIBLE
            }

            // Example: with three worksheets, removing index 2 leaves size 2; since 2 >= 2, the
            // carousel scrolls to worksheet 1. Removing a middle card leaves the scroll position
            // alone.
            override fun onRemoved(index: Int) {
                adapter.removeItem(index)
                isScrollOnSelectedEnabled = true

                // If a worksheet at the end was removed, scroll to the new last worksheet.
                val worksheets = workspace.worksheets
                val worksheetsSize = worksheets.size

                if (index >= worksheetsSize && worksheetsSize >= 1) {
                    val itemXOffset = calculateItemXOffset()
                    layoutManager.smoothScrollToPositionWithOffset(adapter.getAdapterIndexForWorksheetIndex(worksheetsSize - 1), -itemXOffset.toInt())
                }

                hideUnusedButtons()

                // Forcefully rebind all if the last worksheet is deleted.
                if (worksheetsSize == 0) {
                    adapter.notifyDataSetChanged()
                    val itemXOffset = calculateItemXOffset()
                    layoutManager.scrollToPositionWithOffset(0, -itemXOffset.toInt())
                }
            }

            // Goes through setSelectedWorksheet, so nothing scrolls while
            // isScrollOnSelectedEnabled is false.
            override fun onSelected(index: Int) {
                setSelectedWorksheet(index)
            }
        }).addTo(subscriptions)

        WorkspaceManager.observeWorkspace(object : WorkspaceManager.WorkspaceObserver {
            // A different workspace became current: reload the cards, jump to its selection, then
            // refresh the cached workspace reference.
            override fun onChanged(workspace: Workspace) {
                adapter.setItems(workspace.worksheets)
                setSelectedWorksheet(workspace.selectedIndex)
                updateCurrentWorkspace()
            }

            override fun onUpdated(workspace: Workspace) {}
        }).addTo(subscriptions)

        (activity as IBackButtonHandler).addBackButtonListener(object : IBackButtonListener {
            // Returning true marks the press as handled.
            override fun onBackPressed(): Boolean {
                // While linking, Back leaves linking mode as the Back arrow does, keeping the links.
                if (mode == EditorMode.LINKING) {
                    enterNormalMode()
                    return true
                }
                // Prevent back press when worksheets are empty.
                return workspace.worksheets.isEmpty()
            }

            override fun onBackLongPressed(): Boolean {
                // Long presses are never handled here.
                return false
            }
        }).addTo(subscriptions)

        // Fills the three display-size Points so later reads do not hit uninitialised lateinit
        // fields; the sizes are taken again once the container is measured.
        updateDisplaySize()

        initializeViews()
    }

    /**
     * Leaves linking mode. The adapter returns a map from worksheet id to link set, each entry is
     * written to WorkspaceManager, and all cards are rebound only if the map is non-empty; then
     * the zoom back starts and mode becomes NORMAL.
     */
    private fun enterNormalMode() {
        val setWorksheetToLinkSet = adapter.enterNormalMode()

        // Make sure to update link set of each changed worksheetId
        if (setWorksheetToLinkSet.size > 0) {
            setWorksheetToLinkSet.forEach { worksheetId, linkSet ->
                WorkspaceManager.updateWorksheetSectionLinkSet(worksheetId, linkSet)
            }

            adapter.notifyDataSetChanged()
        }

        zoomNormalFromLinking()
        this.mode = EditorMode.NORMAL
    }

    /**
     * Enter transition: the recycler starts at about 1.709 scale, where a 0.585 card fills the
     * display, and shrinks to 1.0; the onboarding dialog follows when it ends.
     */
    override fun createEnterAnimator(): Animator {
        return zoomNormalFromFull().onAnimationEnd { showOnboarding() }
    }

    /**
     * Exit transition, the reverse zoom; its end re-enables scroll on selection, and the zoom
     * itself hides the container.
     */
    override fun createExitAnimator(): Animator {
        return zoomFullFromNormal().onAnimationEnd(createExitAnimatorEnd)
    }

    /**
     * Once the editor is hidden, selection changes made in the workspace scroll it again.
     */
    private val createExitAnimatorEnd: (Animator) -> Unit = { isScrollOnSelectedEnabled = true }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Before the first measurement the display sizes have not been measured, so nothing is
        // resized.
        if (!measured) {
            return
        }

        // Orientation values other than landscape and portrait leave currentDisplaySize unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentDisplaySize = displaySizeLandscape
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentDisplaySize = displaySizePortrait
        }

        if (CommonLogosServices.getWorkspaceManager().isWorkspaceEditorVisible) {
            var statusBarId = R.attr.workspaceEditorStatusBarColor

            // Small displays in landscape use their own status bar colour attribute; Point
            // equality compares coordinates.
            if (currentDisplaySize == displaySizeLandscape && ApplicationUtility.isSmallDisplay()) {
                statusBarId = R.attr.workspaceEditorStatusBarColorPhoneLandscape
            }

            // The window is only touched while the activity is attached and neither finishing nor
            // destroyed.
            if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                activity?.window?.statusBarColor = ContextUtility.obtainStyledColorAttribute(activity, statusBarId)
            }
        }

        // Read before reinflating, because reinflateLayout replaces the recycler and snap helper
        // this position comes from.
        val centeredAdapterPosition = getCurrentAdapterIndex()

        reinflateLayout()
        layoutRecycler()
        // Reattached so holders are created with the item sizes layoutRecycler has just set.
        recycler.adapter = adapter

        val itemXOffset = calculateItemXOffset()
        layoutManager.scrollToPositionWithOffset(centeredAdapterPosition, itemXOffset.roundToInt())

        hideUnusedButtons()
    }

    /**
     * With no worksheets there is nothing to open or link, so the back arrow and link button are
     * removed from layout; otherwise both are shown.
     */
    private fun hideUnusedButtons() {
        val worksheets = workspace.worksheets
        val noWorksheets = worksheets.size == 0

        backArrow.visibility = if (noWorksheets) View.GONE else View.VISIBLE
        linkWorksheetsButton.visibility = if (noWorksheets) View.GONE else View.VISIBLE
    }

    /**
     * Saves an empty screen under the same "Screen" key that navigate reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("Screen", WorkspaceEditorScreen())
    }

    /**
     * Drops every observer and the Back listener first, so their callbacks stop before the views
     * are torn down, then releases the adapter and the click listeners.
     */
    override fun onDestroyView() {
        subscriptions.unsubscribeAll()
        adapter.close()

        backArrow.setOnClickListener(null)
        bibleButton.setOnClickListener(null)
        linkWorksheetsButton.setOnClickListener(null)
        addWorksheetButton.setOnClickListener(null)
        workspaceLayoutsButton.setOnClickListener(null)

        super.onDestroyView()

        // Runs after super.onDestroyView and clears WorkspaceManager's pending worksheets, as
        // goToWorksheet does before opening a worksheet.
        WorkspaceManager.clearPendingWorksheets()
    }

    /**
     * Holders call this to begin a drag through the shared ItemTouchHelper; since mode stays
     * NORMAL during reordering, only linking blocks it.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // Only allow user to start dragging in normal mode
        if (mode == EditorMode.NORMAL) {
            itemTouchHelper.startDrag(viewHolder)
        }
    }

    /**
     * Must only be called while a fragment sits in modalPopup, because the cast has no null check.
     * The 0-to-1 ValueAnimator gives the set a root to play the child's exit animator with; when
     * the set ends, the fragment is removed and the frame hidden.
     */
    override fun closeModal() {
        val workspaceLayoutFragment = childFragmentManager.findFragmentById(R.id.modalPopup) as WorkspaceAnimationFragment

        // Animate modal popup fragment closed.
        AnimatorSet().apply {

            play(ValueAnimator.ofInt(0, 1)).with(workspaceLayoutFragment.createExitAnimator())
            start()

            // Remove fragment when leaving.
            onAnimationEnd {
                childFragmentManager.beginTransaction().apply {
                    remove(workspaceLayoutFragment)
                    commit()
                }

                modalPopup.visibility = View.GONE
            }
        }
    }

    /**
     * Looks up every view and attaches the recycler's decoration, item animator, layout manager,
     * snap helper, cache extension and drag helper; it runs again after each reinflateLayout, so
     * every listener here is set on fresh views.
     */
    private fun initializeViews() {
        recycler = requireView().findViewById(R.id.recyclerView)

        worksheetsLinked = requireView().findViewById(R.id.worksheetsLinked)
        linkingDescription = requireView().findViewById(R.id.linkingDescription)

        selectAll = requireView().findViewById(R.id.selectAll)
        deselectAll = requireView().findViewById(R.id.deselectAll)

        backArrow = requireView().findViewById(R.id.backArrow)
        linkWorksheetsButton = requireView().findViewById(R.id.link_worksheets)
        addWorksheetButton = requireView().findViewById(R.id.addWorksheetButton)
        workspaceLayoutsButton = requireView().findViewById(R.id.layoutsButton)
        modalPopup = requireView().findViewById(R.id.modalPopup)
        bibleButton = requireView().findViewById(R.id.preferredBibleButton)

        recycler.addItemDecoration(ItemDecoration())
        recycler.itemAnimator = ScaleAppearAnimator()

        // Newly added cards are scrolled into view.
        adapter.onItemAdded = { position ->
            recycler.smoothScrollToPosition(position)
        }

        recycler.adapter = adapter
        // Horizontal list; with LinearSnapHelper, a fling settles with one card centred, and
        // getCurrentAdapterIndex reads that card back.
        layoutManager = ScrollLayoutManager(requireContext()).apply { orientation = LinearLayoutManager.HORIZONTAL }
        recycler.layoutManager = layoutManager

        snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recycler)

        // Use ConstraintSet to shift the half way horizontal guide to the bottom visually.
        ConstraintSet().apply {
            clone(container)
            // Places the guide at 0.7925 of the container height.
            setGuidelinePercent(R.id.bottomGuide, bottomGuidePercent)
            applyTo(container)
        }

        recycler.setViewCacheExtension(ViewCacheExtension())

        val itemTouchHelperCallback = ItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        // ItemTouchHelperCallback works on the adapter; drags are started explicitly from
        // onStartDrag.
        itemTouchHelper.attachToRecyclerView(recycler)

        backArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (mode) {
                    EditorMode.NORMAL -> {
                        // Go to the selected worksheet
                        recycler.suppressLayout(true)
                        val adapterPosition = getCurrentAdapterIndex()
                        val worksheetIndex = adapter.getWorksheetIndexForAdapterIndex(adapterPosition)

                        // -1 means the centred item is not a worksheet, so worksheet 0 opens
                        // instead.
                        if (worksheetIndex != -1) {
                            goToSheetAtIndex(worksheetIndex)
                        } else {
                            goToSheetAtIndex(0)
                        }
                    }

                    EditorMode.LINKING -> {
                        enterNormalMode()
                    }
                    else -> { }
                }
            }
        })

        linkWorksheetsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                when (mode) {
                    EditorMode.NORMAL -> {
                        TrackerUtility.sendEvent("Tab Editor", "Link Tabs")
                        enterLinkingMode()
                    }

                    EditorMode.LINKING -> {
                        enterNormalMode()
                    }

                    else -> { }
                }
            }
        })

        addWorksheetButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                TrackerUtility.sendEvent("Tab Editor", "Add New")
                // -1 is passed on when no card is centred. When the centred item is the last
                // adapter item, the new worksheet goes after all worksheets, for example index 3
                // with three worksheets; any other centred position is used as an adapter position
                // as it stands.
                var adapterPosition = -1
                val centeredView = snapHelper.findSnapView(layoutManager)

                if (centeredView != null) {
                    adapterPosition = recycler.getChildLayoutPosition(centeredView)

                    if (adapterPosition == adapter.itemCount - 1) {
                        adapterPosition = workspace.worksheets.size
                    }
                }

                addWorksheet(adapterPosition)
            }
        })

        // The listener receives this fragment.
        bibleButton.setOnClickListener(BibleButtonClickListener(this))
        workspaceLayoutsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openWorkspaceLayoutsModal()
            }
        })

        // These change the adapter's linking selection; enterNormalMode later collects the
        // resulting link sets from adapter.enterNormalMode.
        selectAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                adapter.linkAllItems()
            }
        })

        deselectAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                adapter.unlinkAllItems()
            }
        })
    }

    /**
     * Called when a card section is tapped: looks the id up, clears pending worksheets, rebinds
     * every card and opens the worksheet through goToSheetAtIndex.
     */
    private fun goToWorksheet(worksheetId: String) {
        val worksheetIndex = workspace.worksheets.indexOfFirst { it.id == worksheetId }

        WorkspaceManager.clearPendingWorksheets()
        adapter.notifyDataSetChanged()
        goToSheetAtIndex(worksheetIndex)
    }

    /**
     * Empties the root view and inflates the layout into it again, so resources for the new
     * configuration apply, then initializeViews replaces every view field with the new views.
     */
    private fun reinflateLayout() {
        val container = view as WorkspaceEditorView
        container.removeAllViews()

        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.workspace_editor, container, true)

        initializeViews()
    }

    /**
     * Public, so the linked count can be pushed in from outside this class; the number fills the
     * formatted title string.
     */
    fun updateWorksheetsLinkedCount(worksheetsLinkedCount: Int) {
        val title = resources.getString(R.string.workspace_editor_worksheets_linked, worksheetsLinkedCount)
        worksheetsLinked.text = title
    }

    /**
     * Returns false and changes nothing while linking; otherwise runs the zoom for NORMAL or
     * REORDERING and returns true, leaving mode unchanged. Any other value does nothing but still
     * returns true.
     */
    fun reorderingZoom(newMode: EditorMode): Boolean {
        var result = true
        if (this.mode == EditorMode.LINKING) {
            result = false
        } else {
            when (newMode) {
                EditorMode.NORMAL -> {
                    enterNormalModeFromReordering()
                }

                EditorMode.REORDERING -> {
                    enterReorderingMode()
                }

                else -> { }
            }
        }

        return result
    }

    /**
     * Stores the measured size for the current orientation and estimates the other by swapping
     * axes and moving the status bar height: a 1080 x 1800 portrait container with a 63 px status
     * bar gives 1863 x 1017 for landscape. Other orientation values leave all three fields as they
     * were.
     */
    private fun updateDisplaySize() {
        val width = container.measuredWidth
        val height = container.measuredHeight

        when (requireActivity().resources.configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                displaySizeLandscape = Point(width, height)
                displaySizePortrait = Point(height + statusBarHeight, width - statusBarHeight)
                currentDisplaySize = displaySizeLandscape
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                displaySizePortrait = Point(width, height)
                displaySizeLandscape = Point(height + statusBarHeight, width - statusBarHeight)
                currentDisplaySize = displaySizePortrait
            }
        }
    }

    /**
     * Opens the worksheet picker on its library tab for a result, and AddWorksheetCallback carries
     * the target position; with no navigator, nothing happens.
     */
    private fun addWorksheet(position: Int) {
        val worksheetPickerScreen = WorksheetPickerScreen(WorksheetPickerScreen.Tab.LIBRARY)
        val navigator = ScreenNavigator.get(context)

        navigator?.buildNavigation(worksheetPickerScreen).also {
            it?.forResult(AddWorksheetCallback(this, position))?.go()
        }

    }

    /**
     * Waits the new-worksheet delay on a Handler bound to the calling thread's looper, then opens
     * the worksheet at index.
     */
    private fun zoomIntoWorksheetAfterAnimation(index: Int) {
        val delay = AnimationDuration.newWorksheetDelay()
        val handler = Handler()

        handler.postDelayed(object : Runnable {
            override fun run() {
                goToSheetAtIndex(index)
            }
        }, delay)
    }

    /**
     * Opens the worksheet matching settings, adding it right after the selected one if none
     * matches. animationState is set to FROM_EDITOR_SCROLL for the duration, so
     * setSelectedWorksheet smooth-scrolls, then restored to its previous value.
     */
    internal fun navigateToWorksheet(settings: String) {
        var index = WorkspaceManager.getWorksheetIndex(settings)
        val currentState = animationControl.animationState
        animationControl.animationState = AnimationState.FROM_EDITOR_SCROLL

        // Add a new worksheet if the link does not already exist, otherwise select the existing worksheet.
        if (index == -1) {
            // Example: with selected index 2, the new worksheet is inserted at 3.
            index = workspace.selectedIndex + 1
            WorkspaceManager.addWorksheet(index, settings)
        } else {
            WorkspaceManager.setSelectedWorksheet(index)
        }

        // Worksheet index of the centred card, after mapping its adapter position.
        val centeredAdapterIndex = adapter.getWorksheetIndexForAdapterIndex(getCurrentAdapterIndex())


        // If the target is not centred, scroll to it and stay in the editor; if it already is
        // centred, open it.
        if (index != centeredAdapterIndex) {
            setSelectedWorksheet(index)
        } else {
            goToSheetAtIndex(index)
        }

        animationControl.animationState = currentState
    }

    /**
     * Shows the tab-view onboarding dialog when OnboardingDialogUtility allows it for the current
     * product configuration.
     */
    private fun showOnboarding() {
        if (OnboardingDialogUtility.canShowOnboardingForFeature(
            "TabView",
            CommonLogosServices.getProductConfiguration())) {

            val title = resources.getString(R.string.onboarding_tab_view_title)
            val body = resources.getString(R.string.onboarding_tab_view_body)

            // Show title and message
            OnboardingDialogUtility.showOnboardingDialog(
                childFragmentManager,
                "TabView",
                R.drawable.workspace_control_workspace_editor_icon_scaled,
                title,
                body)
        }
    }

    /**
     * Sizes and positions the recycler from currentDisplaySize. For a 1080 x 1920 display: width
     * 1080/0.786 ≈ 1373.5, height 1920 × 0.585 = 1123.2, translationX −146.7 so the wider view
     * stays centred, translationY 398.4 (plus 120 in linking mode), and cards of 632 × 1123.
     */
    private fun layoutRecycler() {
        val recyclerScale = normalRecyclerScale
        val itemWidth = currentDisplaySize.x
        val itemHeight = currentDisplaySize.y

        // Width of the recycler has to take into account the scale to make sure the items are on the screen.
        val recyclerWidth = calcRecyclerWidth()
        val recyclerHeight = itemHeight * recyclerScale

        // Centre the recycler.
        val transX = (0.0f - Math.abs(recyclerWidth - itemWidth) / 2.0f)
        // In linking mode, the extra term reproduces the downward shift that zoomLinking animates,
        // so a relayout keeps the recycler where the zoom left it.
        val transY = (Math.abs(recyclerHeight - itemHeight) / 2.0f) +
                if (mode == EditorMode.LINKING) (recyclerHeight - linkingToNormalRecyclerScale * recyclerHeight) / 2.0f else 0f

        recycler.translationY = transY
        recycler.translationX = transX

        // Set the width and height of the recycler (shouldn't be affected by scale).
        recycler.layoutParams.height = recyclerHeight.roundToInt()
        recycler.layoutParams.width = recyclerWidth.roundToInt()

        // Update the viewSize of each item when view size changes.
        adapter.itemWidth = (itemWidth * recyclerScale).roundToInt()
        adapter.itemHeight = (itemHeight * recyclerScale).roundToInt()
    }

    /**
     * Space before the first card and after the last, so each can be centred: (1373.5 − 631.8)/2 ≈
     * 370 px for a 1080-wide display.
     */
    private fun calcItemOuterMargin(): Int {
        return ((calcRecyclerWidth() - currentDisplaySize.x * normalRecyclerScale) / 2.0f).toInt()
    }

    /**
     * Layout position of the card the snap helper would centre; returns 0 when no view is found or
     * the position is -1.
     */
    private fun getCurrentAdapterIndex(): Int {
        var adapterPosition = 0
        val centeredView = snapHelper.findSnapView(layoutManager)

        if (centeredView != null) {
            adapterPosition = recycler.getChildLayoutPosition(centeredView)
        }

        if (adapterPosition == -1) {
            adapterPosition = 0
        }

        return adapterPosition
    }

    /**
     * Selects the worksheet in WorkspaceManager and navigates to the workspace screen; with no
     * navigator, only the selection changes.
     */
    internal fun goToSheetAtIndex(index: Int) {
        WorkspaceManager.setSelectedWorksheet(index)
        val navigator = ScreenNavigator.get(context)

        navigator?.buildNavigation(WorkspaceScreen()).also {
            it?.go()
        }
    }

    /**
     * Scrolls the carousel to the worksheet. During a scroll-driven animation state it
     * smooth-scrolls and registers a WorksheetScrollListener sharing a flag that starts true;
     * otherwise it jumps at once.
     */
    private fun setSelectedWorksheet(worksheetIndex: Int) {
        if (!isScrollOnSelectedEnabled) {
            return
        }

        val adapterIndex = adapter.getAdapterIndexForWorksheetIndex(worksheetIndex)
        val itemXOffset = calculateItemXOffset()

        val animationState = animationControl.animationState

        if (animationState == AnimationState.FROM_WORKSPACE_SCROLL
            || animationState == AnimationState.FROM_EDITOR_SCROLL) {

            val isSmoothScrolling = Ref.BooleanRef().also { it.element = true }
            recycler.addOnScrollListener(WorksheetScrollListener(this, isSmoothScrolling, worksheetIndex))

            // Scroll to the selected worksheet.
            // Negate the offset when the selected worksheet lies after the first visible item.
            var scrollOffset = itemXOffset.toInt()
                .let { if (layoutManager.findFirstVisibleItemPosition() < adapterIndex) -it else it }

            // Example: an offset of 346.75 becomes 346; with first visible position 0 and target 3
            // the scroll uses −346, otherwise +346.
            layoutManager.smoothScrollToPositionWithOffset(adapterIndex, scrollOffset)
        } else {
            // Don't animate scroll so the scroll finishes immediately.
            layoutManager.scrollToPositionWithOffset(adapterIndex, itemXOffset.roundToInt())
        }
    }

    /**
     * Display width divided by the linking ratio: 1080 / 0.786 ≈ 1373.5.
     */
    private fun calcRecyclerWidth(): Float {
        return (currentDisplaySize.x * (1 / linkingToNormalRecyclerScale))
    }

    /**
     * Offset that centres a card: (1373.5 − 632)/2 = 370.75 leaves equal space on each side, minus
     * the 24 px inner margin because the layout manager measures the offset to the card's
     * decorated edge, giving 346.75.
     */
    private fun calculateItemXOffset(): Float {
        val recyclerWidth = calcRecyclerWidth()
        return ((recyclerWidth - adapter.itemWidth) / 2.0f) - itemInnerMargin
    }

    /**
     * The first card gets the outer margin on its left and the last card on its right, with 24 px
     * elsewhere, so both ends can be snapped to the centre: 370 + 632/2 = 686, the middle of a
     * 1373.5 px recycler.
     */
    inner class ItemDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            var leftMargin: Int
            var rightMargin = itemInnerMargin
            val position = parent.getChildAdapterPosition(view)

            if (position == 0) {
                // Add margin to the beginning and a matching margin to the end of the recyclerview
                // so a worksheet is positioned in the midst of the recyclerview when scrolling all the way
                // to the end of the list.
                leftMargin = calcItemOuterMargin()
            } else {
                leftMargin = itemInnerMargin

                // With a single card, position 0 takes the first branch, so its right side keeps
                // only the inner margin.
                if (parent.adapter != null && position == parent.adapter!!.itemCount - 1) {
                    rightMargin = calcItemOuterMargin()
                }
            }

            outRect.set(leftMargin, outRect.top, rightMargin, outRect.bottom)
        }

    }

    private fun updateCurrentWorkspace() {
        workspace = WorkspaceManager.currentWorkspace
    }

    /**
     * Shows the layouts fragment in modalPopup. The set built here is not started in this method:
     * the fragment, the builder and the set itself (this, inside apply) go to
     * OpenWorkspaceLayoutsOnVisible, which is registered through onVisible.
     */
    private fun openWorkspaceLayoutsModal() {
        // Create the workspace layouts fragment.
        val workspaceLayoutFragment = WorkspaceLayoutsFragment.newInstance(getString(R.string.workspace_layouts_title))

        // Make modal fragment view visible, disable container and recycler before animating modal popup fragment in.
        AnimatorSet().apply {
            val builder = play(ValueAnimator.ofInt(0, 1))

            addListener(object : AnimatorListenerAdapter() {
                // Editor input and recycler layout are blocked only while the set runs.
                override fun onAnimationStart(animation: Animator) {
                    container.isEnabled = false
                    recycler.suppressLayout(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    container.isEnabled = true
                    recycler.suppressLayout(false)
                }
            })

            workspaceLayoutFragment.onVisible(OpenWorkspaceLayoutsOnVisible(workspaceLayoutFragment,
                builder, this))
        }

        // The frame is made visible before the transaction, so the added fragment has a visible
        // host.
        modalPopup.visibility = View.VISIBLE

        // Display LayoutFragment in modal popup frame layout.
        childFragmentManager.beginTransaction().apply {
            add(R.id.modalPopup, workspaceLayoutFragment)
            commit()
        }
    }

    private fun enterNormalModeFromReordering() {
        zoomNormalFromReordering()
        adapter.enterNormalModeFromReordering()
    }

    /**
     * Zoom, mode and adapter change happen together; LINKING then blocks drags and reorderingZoom,
     * and turns Back into leaving linking.
     */
    private fun enterLinkingMode() {
        zoomLinking()
        mode = EditorMode.LINKING
        adapter.enterLinkingMode()
    }

    /**
     * mode is not changed, so Back and drags behave as in normal mode.
     */
    private fun enterReorderingMode() {
        zoomReordering()
        adapter.enterReorderingMode()
    }

    /**
     * Scales the recycler by 0.786 and moves it down by half the height it loses: for a 1123 px
     * recycler that is (1123 − 883)/2 ≈ 120 px. If the pivot is the default centre, the scale
     * lifts the bottom edge by 120, so the shift keeps the bottom edge in place.
     */
    private fun zoomLinking() {
        recycler.suppressLayout(true)

        // Go to linking mode, scale the recycler by linkingToNormalRecyclerScale
        val normalScaleRecyclerTransY = recycler.translationY
        val linkingTransY = normalScaleRecyclerTransY + ((recycler.measuredHeight.toFloat() -
                recycler.measuredHeight * linkingToNormalRecyclerScale) / 2.0f)

        AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(recycler, View.TRANSLATION_Y, recycler.translationY, linkingTransY))
                    .with(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, 1.0f, linkingToNormalRecyclerScale))
                    .with(ObjectAnimator.ofFloat(recycler, View.SCALE_X, 1.0f, linkingToNormalRecyclerScale))
                    .with(ObjectAnimator.ofFloat(worksheetsLinked, View.ALPHA, 0.0f, 1.0f))
                    .with(ObjectAnimator.ofFloat(linkingDescription, View.ALPHA, 0.0f, 1.0f))
                    .with(ObjectAnimator.ofFloat(selectAll, View.ALPHA, 0.0f, 1.0f))
                    .with(ObjectAnimator.ofFloat(deselectAll, View.ALPHA, 0.0f, 1.0f))
                    .with(ObjectAnimator.ofFloat(linkWorksheetsButton, View.ALPHA, 1.0f, 0.0f))
                    .with(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 1.0f, 0.0f))
                    .with(ObjectAnimator.ofFloat(workspaceLayoutsButton, View.ALPHA, 1.0f, 0.0f))
                    .with(ObjectAnimator.ofFloat(bibleButton, View.ALPHA, 1.0f, 0.0f))

            // The linking texts become visible before fading in, and the four buttons are removed
            // from layout only once they have faded out.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    worksheetsLinked.visibility = View.VISIBLE
                    linkingDescription.visibility = View.VISIBLE
                    selectAll.visibility = View.VISIBLE
                    deselectAll.visibility = View.VISIBLE
                    container.isEnabled = false
                    recycler.suppressLayout(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    linkWorksheetsButton.visibility = View.GONE
                    addWorksheetButton.visibility = View.GONE
                    workspaceLayoutsButton.visibility = View.GONE
                    bibleButton.visibility = View.GONE
                    container.isEnabled = true
                    recycler.suppressLayout(false)
                }
            })

            duration = zoomDuration
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
            start()
        }
    }

    /**
     * Scales to 0.786 without translating and fades the four buttons. The first and last adapter
     * items (null if not laid out), the buttons and the recycler are disabled, and only the two
     * items are re-enabled at the end; the rest stay disabled until zoomNormalFromReordering ends.
     */
    private fun zoomReordering() {
        val firstItem = recycler.findViewHolderForAdapterPosition(0)?.itemView
        val lastItem = recycler.findViewHolderForAdapterPosition(adapter.itemCount - 1)?.itemView

        AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, 1.0f, reorderingToNormalRecyclerScale))
                    .with(ObjectAnimator.ofFloat(recycler, View.SCALE_X, 1.0f, reorderingToNormalRecyclerScale))
                    .with(ObjectAnimator.ofFloat(linkWorksheetsButton, View.ALPHA, 1.0f, 0.0f))
                    .with(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 1.0f, 0.0f))
                    .with(ObjectAnimator.ofFloat(workspaceLayoutsButton, View.ALPHA, 1.0f, 0.0f))
                    .with(ObjectAnimator.ofFloat(bibleButton, View.ALPHA, 1.0f, 0.0f))

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    firstItem?.isEnabled = false
                    lastItem?.isEnabled = false
                    linkWorksheetsButton.isEnabled = false
                    addWorksheetButton.isEnabled = false
                    workspaceLayoutsButton.isEnabled = false
                    bibleButton.isEnabled = false
                    recycler.isEnabled = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    firstItem?.isEnabled = true
                    lastItem?.isEnabled = true
                }
            })

            duration = zoomDuration
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
            start()
        }
    }

    /**
     * Not started here; the caller runs the returned animator. The container becomes visible only
     * when it starts, replacing the INVISIBLE set in onCreateView.
     */
    private fun zoomNormalFromFull(): Animator {
        return AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(recycler, View.SCALE_X, fullToNormalRecyclerScale, 1.0f))
                .with(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, fullToNormalRecyclerScale, 1.0f))

            duration = 485
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    container.isEnabled = false
                    recycler.isEnabled = false
                    container.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    container.isEnabled = true
                    recycler.isEnabled = true
                }
            })
        }
    }

    /**
     * Hides the container at the end, leaving it invisible as onCreateView first set it.
     */
    private fun zoomFullFromNormal(): Animator {
        return AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(recycler, View.SCALE_X, 1.0f, fullToNormalRecyclerScale))
                    .with(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, 1.0f, fullToNormalRecyclerScale))

            duration = 485
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    container.isEnabled = false
                    recycler.suppressLayout(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    container.isEnabled = true
                    recycler.suppressLayout(false)
                    container.visibility = View.INVISIBLE
                }
            })
        }
    }

    /**
     * Reverses zoomReordering and re-enables every control it disabled; it also fades in the first
     * and last items, made visible at the start, and fades out the linking texts.
     */
    private fun zoomNormalFromReordering() {
        val firstItem = recycler.findViewHolderForAdapterPosition(0)?.itemView
        val lastItem = recycler.findViewHolderForAdapterPosition(adapter.itemCount - 1)?.itemView

        AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(recycler, View.SCALE_X, reorderingToNormalRecyclerScale, 1.0f))
                    .with(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, reorderingToNormalRecyclerScale, 1.0f))
                    .with(ObjectAnimator.ofFloat(worksheetsLinked, View.ALPHA, 1.0f, 0.0f))
                    .with(ObjectAnimator.ofFloat(linkingDescription, View.ALPHA, 1.0f, 0.0f))
                    .with(ObjectAnimator.ofFloat(selectAll, View.ALPHA, 1.0f, 0.0f))
                    .with(ObjectAnimator.ofFloat(deselectAll, View.ALPHA, 1.0f, 0.0f))
                    .with(ObjectAnimator.ofFloat(linkWorksheetsButton, View.ALPHA, 0.0f, 1.0f))
                    .with(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 0.0f, 1.0f))
                    .with(ObjectAnimator.ofFloat(workspaceLayoutsButton, View.ALPHA, 0.0f, 1.0f))
                    .also { animatorSet: AnimatorSet.Builder ->
                        bibleButton.run {
                            // Inside run, this is bibleButton; its fade and the optional first-
                            // and last-item fades join the same builder, so all play together.
                            animatorSet.with(ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f))
                            firstItem?.also {
                                animatorSet.with(ObjectAnimator.ofFloat(it, View.ALPHA, 0.0f, 1.0f))
                            }
                            lastItem?.also {
                                animatorSet.with(ObjectAnimator.ofFloat(it, View.ALPHA, 0.0f, 1.0f))
                            }
                        }
                    }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    firstItem?.visibility = View.VISIBLE
                    lastItem?.visibility = View.VISIBLE
                    firstItem?.isEnabled = false
                    lastItem?.isEnabled = false
                    linkWorksheetsButton.isEnabled = false
                    addWorksheetButton.isEnabled = false
                    workspaceLayoutsButton.isEnabled = false
                    bibleButton.isEnabled = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    firstItem?.isEnabled = true
                    lastItem?.isEnabled = true
                    linkWorksheetsButton.isEnabled = true
                    addWorksheetButton.isEnabled = true
                    workspaceLayoutsButton.isEnabled = true
                    bibleButton.isEnabled = true
                    recycler.isEnabled = true
                }
            })

            duration = zoomDuration
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
            start()
        }
    }

    /**
     * Reverses zoomLinking: the same ≈120 px for a 1123 px recycler is subtracted from the current
     * translation while scaling back to 1.0. Buttons and end items are shown at the start so they
     * can fade in, and the linking texts are removed from layout at the end.
     */
    private fun zoomNormalFromLinking() {
        recycler.suppressLayout(true)

        // Go to normal recycler scaling, scale the recycler back from linkingToNormalRecyclerScale
        val firstItem = recycler.findViewHolderForAdapterPosition(0)?.itemView
        val lastItem = recycler.findViewHolderForAdapterPosition(adapter.itemCount - 1)?.itemView
        val linkingTransY = recycler.translationY

        recycler.run {
            val scaledLinkingRecTransY = measuredHeight.toFloat()
            val rectHeight = measuredHeight * linkingToNormalRecyclerScale
            val normalTransY = linkingTransY - ((scaledLinkingRecTransY - rectHeight) / 2.0f)

            AnimatorSet().apply {
                play(ObjectAnimator.ofFloat(recycler, View.TRANSLATION_Y, recycler.translationY, normalTransY))
                        .with(ObjectAnimator.ofFloat(recycler, View.SCALE_X, linkingToNormalRecyclerScale, 1.0f))
                        .with(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, linkingToNormalRecyclerScale, 1.0f))
                        .with(ObjectAnimator.ofFloat(worksheetsLinked, View.ALPHA, 1.0f, 0.0f))
                        .with(ObjectAnimator.ofFloat(linkingDescription, View.ALPHA, 1.0f, 0.0f))
                        .with(ObjectAnimator.ofFloat(selectAll, View.ALPHA, 1.0f, 0.0f))
                        .with(ObjectAnimator.ofFloat(deselectAll, View.ALPHA, 1.0f, 0.0f))
                        .with(ObjectAnimator.ofFloat(linkWorksheetsButton, View.ALPHA, 0.0f, 1.0f))
                        .with(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 0.0f, 1.0f))
                        .with(ObjectAnimator.ofFloat(workspaceLayoutsButton, View.ALPHA, 0.0f, 1.0f))
                        .also {
                            bibleButton.run {
                                it.with(ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1.0f))
                                firstItem?.also { item ->
                                    it.with(ObjectAnimator.ofFloat(item, View.ALPHA, 0.0f, 1.0f))
                                }
                                lastItem?.also { item ->
                                    it.with(ObjectAnimator.ofFloat(item, View.ALPHA, 0.0f, 1.0f))
                                }
                            }
                        }

                duration = zoomDuration
                interpolator = PathInterpolatorCompatUtility.createElegantArrive()

                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        linkWorksheetsButton.visibility = View.VISIBLE
                        addWorksheetButton.visibility = View.VISIBLE
                        workspaceLayoutsButton.visibility = View.VISIBLE
                        bibleButton.visibility = View.VISIBLE
                        firstItem?.visibility = View.VISIBLE
                        lastItem?.visibility = View.VISIBLE
                        container.isEnabled = false
                        recycler.suppressLayout(true)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        worksheetsLinked.visibility = View.GONE
                        linkingDescription.visibility = View.GONE
                        selectAll.visibility = View.GONE
                        deselectAll.visibility = View.GONE
                        container.isEnabled = true
                        recycler.suppressLayout(false)
                    }
                })

                start()
            }
        }
    }

    /**
     * Nothing to position for this fragment's view.
     */
    override fun initializeViewPosition(view: View, savedInstanceState: Bundle?) {}
}
