/*
 * Shows the current workspace as a pager of worksheets fed by WorkspaceManager, with a bottom bar
 * of buttons for home, library, workspace editor, search and the navigation drawer. onCreate
 * builds the adapter and registers manager observers that live until onDestroy, while
 * onActivityCreated wires the view, and its service attachments are released in onDestroyView.
 * Moving to another or a new worksheet first opens the workspace editor screen, then after 485 ms
 * changes the manager's selection or adds the worksheet and resets the animation state to
 * FROM_EDITOR. Observer callbacks check _binding because they can fire while no view exists.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.viewpager.widget.ViewPager
import com.solvolio.animation.RangeAnimatorBuilder
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.unsubscribeAll
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.app.IToggleNavigationDrawer
import com.solvolio.commonlogos.app.getDimension
import com.solvolio.commonlogos.databinding.WorkspaceBinding
import com.solvolio.commonlogos.onboarding.IOnboardingDialogButtonPressed
import com.solvolio.navigation.Navigable
import com.solvolio.navigation.Screen
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.PathInterpolatorCompatUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.LengthUtility
import com.solvolio.view.WorkspaceViewPager
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.Workspace
import com.solvolio.workspace.model.WorkspaceManager
import java.util.ArrayList

class WorkspaceFragment : WorkspaceAnimationFragment(), Navigable, IOnboardingDialogButtonPressed {

    private lateinit var animationControl: IAnimationControl
    /**
     * Manager observers from onCreate; they outlive any single view and are released only in
     * onDestroy.
     */
    private val fragmentSubscriptions = ArrayList<Subscription>()
    /**
     * Pager and control-panel attachments made in onActivityCreated, released in onDestroyView so
     * that a recreated view attaches afresh.
     */
    private val subscriptions = ArrayList<Subscription>()
    /**
     * Non-null only between onCreateView and onDestroyView; read through the binding getter, which
     * throws outside that span.
     */
    private var _binding: WorkspaceBinding? = null
    private lateinit var adapter: WorkspaceWorksheetAdapter
    /**
     * Assigned only by onWorkspaceUpdated, which runs once from onCreate; later reads use just its
     * selectedIndex.
     */
    internal lateinit var workspace: Workspace
    /**
     * Kept so onResume can remove the listener it added before, rather than stacking a second one.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    /**
     * The "Screen" entry must be a WorkspaceScreen: the !! and cast throw otherwise. The editor
     * opens only when newWorksheet's id matches no worksheet in the current workspace; a known id
     * or a null newWorksheet does nothing.
     */
    override fun navigate(bundle: Bundle) {
        val screen = bundle.getParcelable<Parcelable>("Screen")!! as WorkspaceScreen
        val newWorksheet = screen.newWorksheet
        if (newWorksheet != null) {
            var isNewToWorkspace = true
            // Linear scan by id: with ids [a, b] and a new worksheet c, no match is found, so
            // isNewToWorkspace stays true.
            for (worksheet in WorkspaceManager.getCurrentWorkspace().worksheets) {
                if (worksheet.id == newWorksheet.id) {
                    isNewToWorkspace = false
                    break
                }
            }
            if (isNewToWorkspace) {
                animationControl.setAnimationState(AnimationState.FROM_WORKSPACE_ADD)
                ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen(newWorksheet))
                    ?.excludeFromHistory()?.go()
            }
        }
    }

    /**
     * Called before any view exists, so onWorkspaceUpdated finds no pager and only fills the
     * adapter and the workspace field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = WorkspaceWorksheetAdapter(childFragmentManager)
        animationControl = activity as IAnimationControl
        onWorkspaceUpdated(WorkspaceManager.getCurrentWorkspace())
        WorkspaceManager.observeWorksheets(object : WorkspaceManager.WorksheetsObserver {
            override fun onAdded(index: Int, worksheet: Worksheet, animate: Boolean) {
                // The adapter is updated before the _binding check so it stays in step with the
                // manager even while no view exists.
                adapter.addItem(index, worksheet)
                if (_binding == null) return
                updateWorkspaceEditorIcon()
                // An animated add goes through the editor round trip in navigateToWorksheet;
                // otherwise the pager jumps straight to the index.
                if (animate) {
                    navigateToWorksheet(index)
                } else {
                    setSelectedWorksheet(index)
                }
            }

            override fun onRemoved(index: Int) {
                adapter.removeItem(index)
                if (_binding != null) updateWorkspaceEditorIcon()
            }

            // Needs no _binding check, since setSelectedWorksheet does nothing when view is null.
            override fun onSelected(index: Int) {
                setSelectedWorksheet(index)
            }

            override fun onNavigated(index: Int) {
                if (_binding != null) navigateToWorksheet(index)
            }

            override fun onSplitterPositionChanged() {}
        }).addTo(fragmentSubscriptions)
        WorkspaceManager.observeWorkspace(object : WorkspaceManager.WorkspaceObserver {
            override fun onUpdated(workspace: Workspace) {}

            // Replaces every adapter item, then jumps to the new selection.
            override fun onChanged(workspace: Workspace) {
                adapter.setItems(workspace.worksheets)
                if (_binding != null) updateWorkspaceEditorIcon()
                setSelectedWorksheet(workspace.selectedIndex)
            }
        }).addTo(fragmentSubscriptions)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = WorkspaceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val service = WorkspaceControlService.get(context)
        // If the service lookup yields null, neither attachment is made and nothing is added to
        // subscriptions.
        service?.attachPager(binding.workspaceViewPager)?.addTo(subscriptions)
        service?.attachBottomControl(binding.workspaceControlPanel)?.addTo(subscriptions)
        val productConfiguration = CommonLogosServices.getProductConfiguration()
        binding.homeWorkspaceButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                TrackerUtility.sendEvent("Main Nav", "Home")
                ScreenNavigator.get(context)?.buildNavigation(HomepageScreen())
                    ?.excludeFromHistory()?.go()
            }
        })
        binding.libraryWorkspaceButton.setOnClickListener(LibraryButtonClickListener(this))
        binding.editorWorkspaceButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                TrackerUtility.sendEvent("Main Nav", "Workspace Editor")
                takeSnapshot()
                CommonLogosServices.getWorkspaceManager().setWorkspaceEditorVisible(true)
                ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())
                    ?.excludeFromHistory()?.go()
            }
        })
        binding.searchWorkspaceButton.setOnClickListener(SearchButtonClickListener)
        binding.drawerWorkspaceButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                (context as IToggleNavigationDrawer).toggleNavigationDrawer()
            }
        })
        // The long-press action on the editor button exists only when the product configuration
        // reports a Bible button.
        if (productConfiguration.hasBibleButton()) {
            binding.editorWorkspaceButton.setOnLongClickListener(BibleButtonLongClickListener(this, productConfiguration))
        }
        binding.workspaceViewPager.adapter = adapter
        val outMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(outMetrics)
        // The margin is the smaller of 8% of screen width and 32 dp; for example 1080 px wide at
        // density 3 gives min(86, 96) = 86 px.
        binding.workspaceViewPager.pageMargin =
            minOf((outMetrics.widthPixels.toDouble() * 0.08).toInt(), LengthUtility.scaleDipToPx(32))
        binding.workspaceViewPager.setPageMarginDrawable(R.drawable.workspace_view_pager_drop_shadow)
        updateWorkspaceEditorIcon()
    }

    /**
     * Only small displays are adjusted. Portrait uses the standard heights, scale 1, 8 dp side
     * margins and a spread chain; landscape swaps in the landscape heights, scale 0.7, 42 dp
     * margins and spread-inside. It reads binding, so it needs a live view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (ApplicationUtility.isSmallDisplay()) {
            var bottomPadding = ContextUtility.obtainStyledIntegerDimension(
                context,
                R.attr.workspaceControlHeight
            )
            var contentBottomPadding =
                getDimension(R.dimen.workspaceControlHeightExcludingShadow)
            var buttonScale = 1.0f
            var horizontalBiasInDp = 8
            binding.homeWorkspaceButton.layoutParams.let {
                (it as LayoutParams).horizontalChainStyle = LayoutParams.CHAIN_SPREAD
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bottomPadding = ContextUtility.obtainStyledIntegerDimension(
                    context,
                    R.attr.workspaceControlHeightLandscapePhone
                )
                contentBottomPadding =
                    getDimension(R.dimen.workspaceControlHeightExcludingShadowLandscapePhone)
                buttonScale = 0.7f
                horizontalBiasInDp = 42
                binding.homeWorkspaceButton.layoutParams.let {
                    (it as LayoutParams).horizontalChainStyle = LayoutParams.CHAIN_SPREAD_INSIDE
                }
            }
            // Guideline ends are measured from the bottom, so these values set how tall the
            // control bar area is.
            binding.workspaceControlHeightGuideline.setGuidelineEnd(bottomPadding)
            binding.workspaceControlHeightExcludingShadowGuideline.setGuidelineEnd(contentBottomPadding.toInt())
            binding.homeWorkspaceButton.scaleX = buttonScale
            binding.homeWorkspaceButton.scaleY = buttonScale
            binding.libraryWorkspaceButton.scaleX = buttonScale
            binding.libraryWorkspaceButton.scaleY = buttonScale
            binding.editorWorkspaceButton.scaleX = buttonScale
            binding.editorWorkspaceButton.scaleY = buttonScale
            binding.searchWorkspaceButton.scaleX = buttonScale
            binding.searchWorkspaceButton.scaleY = buttonScale
            binding.drawerWorkspaceButton.scaleX = buttonScale
            binding.drawerWorkspaceButton.scaleY = buttonScale
            (binding.homeWorkspaceButton.layoutParams as LayoutParams).leftMargin =
                marginInPixels(horizontalBiasInDp)
            (binding.drawerWorkspaceButton.layoutParams as LayoutParams).rightMargin =
                marginInPixels(horizontalBiasInDp)
            // Refreshed here because the badge text size depends on orientation.
            updateWorkspaceEditorIcon()
        }
    }

    /**
     * Enter and exit animations last 485 ms, the same figure used for the Handler delays in
     * navigateToWorksheet.
     */
    override fun createEnterAnimator(): Animator {
        val animatorBuilder = RangeAnimatorBuilder(485)
        binding.workspaceLayout.buildEnterAnimation(animatorBuilder)
        val animatorSet = animatorBuilder.build()
        animatorSet.interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        return animatorSet
    }

    override fun createExitAnimator(): Animator {
        val animatorBuilder = RangeAnimatorBuilder(485)
        binding.workspaceLayout.buildExitAnimation(animatorBuilder)
        val animatorSet = animatorBuilder.build()
        animatorSet.interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        return animatorSet
    }

    override fun initializeViewPosition(view: View, savedInstanceState: Bundle?) {}

    /**
     * Saves a WorkspaceScreen with no new worksheet, so a restore does not reopen the editor
     * through navigate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("Screen", WorkspaceScreen())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the attachments made while the view existed.
        unsubscribeAll(subscriptions)
        // Cleared after unsubscribing so later binding reads throw instead of touching a dead
        // view.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        unsubscribeAll(fragmentSubscriptions)
    }

    override fun onResume() {
        super.onResume()
        // Restores the pager to the stored selection, then replaces the page listener that onStop
        // clears.
        binding.workspaceViewPager.currentItem = workspace.selectedIndex
        pageChangeListener?.let { binding.workspaceViewPager.removeOnPageChangeListener(it) }
        pageChangeListener = PageChangeListener().also { binding.workspaceViewPager.addOnPageChangeListener(it) }
        // Scrolling read view allows single-finger paging; otherwise paging needs two fingers.
        var settingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext());
        if (settingsModel.isScrollingReadView) {
            binding.workspaceViewPager.setPagingMode(WorkspaceViewPager.PagingMode.SINGLE_FINGER)
        } else {
            binding.workspaceViewPager.setPagingMode(WorkspaceViewPager.PagingMode.TWO_FINGERS)
        }
    }

    override fun onStop() {
        super.onStop()
        // Clears every listener on the pager, not only pageChangeListener; onResume adds it back.
        binding.workspaceViewPager.clearOnPageChangeListeners()
    }

    /**
     * Saves a snapshot of the current worksheet before leaving for the editor.
     */
    override fun onboardingButtonPressed() {
        takeSnapshot()
        ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())
            ?.excludeFromHistory()?.go()
    }

    internal fun getLibraryScreen(): Screen {
        return LibraryScreen(useLastViewed = true)
    }

    /**
     * An index of -1 means the worksheet is not in the workspace: the editor opens, and 485 ms
     * later the worksheet is inserted after the current selection. For example, selectedIndex 2
     * gives an insert at 3, computed before the delay.
     */
    internal fun navigateToWorksheet(settings: String) {
        val index = WorkspaceManager.getWorksheetIndex(settings)
        if (index == -1) {
            animationControl.setAnimationState(AnimationState.FROM_WORKSPACE_ADD)
            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())
                ?.excludeFromHistory()?.go()
            val newIndex = workspace.selectedIndex + 1
            // Add the worksheet once the editor transition has run
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    WorkspaceManager.addWorksheet(newIndex, settings)
                    animationControl.setAnimationState(AnimationState.FROM_EDITOR)
                }
            }, 485);
        } else {
            navigateToWorksheet(index)
        }
    }

    /**
     * The same index gives a bounce with no navigation. Otherwise the editor screen opens and the
     * manager's selection changes 485 ms later. currentWorksheetIndex asserts the view exists, so
     * callers reach this only with a view.
     */
    private fun navigateToWorksheet(index: Int) {
        if (index == currentWorksheetIndex()) {
            binding.workspaceLayout.animateBounce()
            animationControl.setAnimationState(AnimationState.FROM_EDITOR)
        } else {
            animationControl.setAnimationState(AnimationState.FROM_WORKSPACE_SCROLL)
            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())
                ?.excludeFromHistory()?.go()
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    WorkspaceManager.setSelectedWorksheet(index)
                    animationControl.setAnimationState(AnimationState.FROM_EDITOR)
                }
            }, 485);
        }
    }

    /**
     * The badge shows the adapter's worksheet count, and the text size shrinks for two digits. A
     * small display in landscape gets 7 or 10, anything else gets 10 or 14; for example, 12
     * worksheets in small landscape gives 7, and 5 worksheets in portrait gives 14.
     */
    private fun updateWorkspaceEditorIcon() {
        val count: Int = adapter.getCount()
        binding.editorWorkspaceButtonText.text = count.toString()
        var isSmallDisplayInLandscape = false
        if (ApplicationUtility.isSmallDisplay()) {
            isSmallDisplayInLandscape =
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }
        binding.editorWorkspaceButtonText.textSize = if (isSmallDisplayInLandscape) {
            if (count >= 10) 7.0f else 10.0f
        } else {
            if (count >= 10) 10.0f else 14.0f
        }
    }

    /**
     * Does nothing when the adapter has no current item.
     */
    private fun takeSnapshot() {
        val currentItem = adapter.currentItem
        currentItem?.takeSnapshot()
    }

    /**
     * Looks the pager up through view rather than binding, so it quietly does nothing without a
     * view; the jump is not smooth-scrolled.
     */
    private fun setSelectedWorksheet(index: Int) {
        val viewPager = view?.findViewById<ViewPager>(R.id.workspaceViewPager)
        viewPager?.setCurrentItem(index, false)
    }

    private fun currentWorksheetIndex(): Int {
        val viewPager = view?.findViewById<ViewPager>(R.id.workspaceViewPager)
        return viewPager!!.currentItem
    }

    /**
     * In onCreate the view is still null, so only the field and adapter change here.
     */
    private fun onWorkspaceUpdated(workspace: Workspace) {
        this.workspace = workspace
        adapter.setItems(workspace.worksheets)
        val viewPager = view?.findViewById<ViewPager>(R.id.workspaceViewPager)
        viewPager?.setCurrentItem(workspace.selectedIndex)
    }

    /**
     * Truncates density times dp, and yields 0 without a context; 42 dp at density 2.625 gives
     * 110.25, so 110 px.
     */
    private fun marginInPixels(dpValue: Int): Int {
        return ((context?.resources?.displayMetrics?.density ?: 0.0f) * dpValue).toInt()
    }

    /**
     * Throws a NullPointerException when used outside onCreateView through onDestroyView.
     */
    private val binding get() = _binding!!
}
