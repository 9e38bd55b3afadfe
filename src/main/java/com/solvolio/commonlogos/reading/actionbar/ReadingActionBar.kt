/*
 * Builds and drives the action bar above a reading pane: it inflates the layout, wires up the
 * verse picker, title and up button, and runs an omnibox text field that can expand into a
 * dropdown list of actions supplied by OmniboxPresenter. The open or closed state of the omnibox
 * is one flag, changed only through omniboxActive, which swaps the text listener, the keyboard,
 * presenter setup and the constraint-based layout transition. onCreateView must run before
 * anything else because nearly every view is lateinit. onResume creates the keyboard watcher and
 * back-button subscription, and onPause releases them. The last subtitle is kept so that closing
 * the omnibox restores it, and the action buttons fade in or out over 300 ms.
 */
package com.solvolio.commonlogos.reading.actionbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager

import com.solvolio.architecture.Subscription
import com.solvolio.architecture.keyboard.KeyboardVisibilityProvider
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.TextWatcherAdapter
import com.solvolio.commonlogos.app.getDimension
import com.solvolio.commonlogos.reading.PaneActionBarContainer
import com.solvolio.commonlogos.reading.ResourceTitleTextView
import com.solvolio.commonlogos.resourcedisplay.PaneMenu
import com.solvolio.commonlogos.resourcedisplay.SwipeDragSelection
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.WindowUtility
import com.solvolio.workspace.WorkspaceControlService

/**
 * The action bar above the pane content.
 */
class ReadingActionBar(val config: ActionBarConfig = DEFAULT_CONFIG) : IReadingActionBar, IOmniboxView {

    /**
     * Host that supplies the activity, context, panel kind, resource and popup control; it is set
     * in onCreateView, so every method that uses it needs onCreateView to have run.
     */
    private lateinit var actionBarView: IActionBarView
    private lateinit var titleView: ResourceTitleTextView
    private lateinit var upButton: ImageView
    private lateinit var actionBarContainer: PaneActionBarContainer
    private lateinit var layout: ConstraintLayout
    /**
     * ViewGroup the layout is inflated into; showOmnibox uses it as the root of the delayed
     * transition and switches its height between MATCH_PARENT and WRAP_CONTENT.
     */
    private lateinit var container: ViewGroup
    private lateinit var omniboxTextView: ClearableAutoCompleteTextView
    private lateinit var omniboxActionsRecyclerView: RecyclerView
    private lateinit var omniboxLowerScreenCover: View
    private lateinit var versePicker: ImageButton
    private lateinit var panelSpecificViewContainer: FrameLayout
    /**
     * Created in onCreateView with this class as its IOmniboxView, so dropdown items come back
     * through updateOmniboxItems and appendOmniboxItems.
     */
    private lateinit var presenter: OmniboxPresenter
    private lateinit var settingsModel: SettingsModel

    private lateinit var progressBar: ProgressBar

    /**
     * Assigned only in onResume; adjustRecyclerViewHeight checks isInitialized because it can run
     * before that, while onPause assumes onResume already ran.
     */
    private lateinit var keyboardVisibilityProvider: KeyboardVisibilityProvider
    /**
     * Sends each text change to the presenter; it is attached only while the omnibox is open, so
     * writing the subtitle into the field while closed starts no query.
     */
    private val omniboxTextChangeListener = TextWatcherAdapter {
        presenter.keyboardInput(it)
    }
    /**
     * Set by drillDown so that the next keyboard visibility callback is swallowed instead of
     * closing the omnibox; that callback resets it to false.
     */
    private var ignoreKeyboardClose = false
    /**
     * Non-null only while a fade-out runs; the end listener compares it with the finished
     * animation to decide whether to hide the container.
     */
    private var hideAnimator: Animator? = null
    /**
     * True while the omnibox is open; changed only by omniboxActive(), which ignores calls that
     * would not change it.
     */
    private var omniboxActive = false
    /** The subtitle text to show and return to when we click away from the omnibox.  */
    private var subtitleText: CharSequence? = null
    /**
     * Non-null between onResume and onPause; the null check in onResume keeps a repeated resume
     * from registering a second back listener.
     */
    private var backButtonSubscription: Subscription? = null
    private val containerTouchListener = View.OnTouchListener { _, _ ->
        // Consume touches on the action bar so that we don't interact with the pane below.
        true
    }
    /**
     * Number of showProgressBar(true) calls minus false calls; the bar shows only while it is
     * positive. Example: true, true, false leaves 1, so the bar is visible, and one more false
     * brings it to 0, so the bar is gone.
     */
    private var progressBarVisibleCounter = 0
    /**
     * When set and the field holds text, a keyboard submit closes the omnibox and passes the text
     * to this listener.
     */
    private var omniboxTextEntrylistener: IReadingActionBarEditTextListener? = null

    fun onCreateView(actionBarView: IActionBarView, inflater: LayoutInflater, container: ViewGroup,
                     savedInstanceState: Bundle?) {
        settingsModel = LogosServices.getSettingsModel(actionBarView.requireActivity().applicationContext)
        this.container = container

        // With attachToRoot true, inflate returns the container rather than the new layout, so the
        // action bar is looked up by id inside it.
        layout = inflater.inflate(com.solvolio.commonlogos.R.layout.reading_pane_action_bar, container, true)
                .findViewById(com.solvolio.commonlogos.R.id.reading_pane_action_bar)
        this.actionBarView = actionBarView

        versePicker = layout.findViewById(com.solvolio.commonlogos.R.id.verse_picker)
        // The verse picker keeps its layout visibility unless the config forbids it.
        if (!config.canShowVersePicker) versePicker.visibility = View.GONE
        omniboxTextView = layout.findViewById(com.solvolio.commonlogos.R.id.omnibox)
        actionBarContainer = layout.findViewById(com.solvolio.commonlogos.R.id.pane_action_bar_container)
        panelSpecificViewContainer = layout.findViewById(com.solvolio.commonlogos.R.id.panel_specific_view_container)

        // savedInstanceState is null on first creation; otherwise the presenter restores the state
        // written by onSaveInstanceState.
        presenter = OmniboxPresenter(this, actionBarView.requireContext(), actionBarView.worksheetSectionId,
                config.preNavigationAction, savedInstanceState)

        omniboxActionsRecyclerView = layout.findViewById(com.solvolio.commonlogos.R.id.omnibox_actions_recycler_view)
        omniboxLowerScreenCover = layout.findViewById(com.solvolio.commonlogos.R.id.omnibox_lower_screen_cover)
        progressBar = layout.findViewById(com.solvolio.commonlogos.R.id.loading_progress)

        titleView = layout.findViewById(com.solvolio.commonlogos.R.id.reading_pane_action_bar_title)
        titleView.visibility = if (config.canShowTitle) View.VISIBLE else View.GONE

        upButton = layout.findViewById(com.solvolio.commonlogos.R.id.up)
        upButton.visibility = if (config.showUpButton) View.VISIBLE else View.GONE
        upButton.setOnClickListener(config.upButtonHandler)

        // Consumes touches to keep the pane below from responding.
        layout.setOnTouchListener(containerTouchListener)

        // Because && binds tighter than ||, this fires on IME_ACTION_DONE or on any non-null
        // key-down event. Returning false when there is no listener or the text is empty leaves
        // the action to default handling.
        omniboxTextView.setOnEditorActionListener { _, actionId, event ->
            val text = omniboxTextView.text.toString()

            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null &&
                    event.action == KeyEvent.ACTION_DOWN) {
                if (omniboxTextEntrylistener != null && text.isNotEmpty()) {
                    // The omnibox is closed before the submit call, so the listener runs with the
                    // dropdown already hidden and the text listener removed.
                    omniboxActive(false)
                    omniboxTextEntrylistener!!.onQueryTextListener.onQueryTextSubmit(text)
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        // A touch-down opens the omnibox; returning false lets the text view still handle the
        // touch itself.
        omniboxTextView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                omniboxActive(true)
            }
            false
        }

        with(omniboxActionsRecyclerView) {
            layoutManager = LinearLayoutManager(context)
            // No item animator, so replacing the list on each query update shows the new items at
            // once.
            itemAnimator = null
        }

        omniboxActive(false)
    }

    /**
     * Views added here are hidden with their container whenever the omnibox dropdown is showing.
     */
    fun setPanelSpecificView(view: View) {
        panelSpecificViewContainer.addView(view)
    }

    fun removePanelSpecificView(view: View) {
        panelSpecificViewContainer.removeView(view)
    }

    /**
     * Opens the omnibox and shows the keyboard.
     */
    fun activate() {
        // Shows the workspace control service when one exists for this context, gives the field
        // focus, opens the omnibox and only then raises the soft keyboard for the field.
        val context = actionBarView.requireContext()
        val service = WorkspaceControlService.get(context)
        service?.show()
        omniboxTextView.requestFocus()
        omniboxActive(true)
        WindowUtility.showSoftKeyboard(context, omniboxTextView)
    }

    override fun setTitle(fullTitle: String?, shortTitle: String?) {
        titleView.setText(fullTitle, shortTitle)
        titleView.refreshText(true)
    }

    override fun setNavigationIcon(imageResourceId: Int, listener: View.OnClickListener) {
        val typedValue = TypedValue()
        // Resolves the theme attribute to a color resource id; SRC_IN then paints the icon in that
        // color while keeping its shape from the icon's alpha.
        versePicker.context.theme.resolveAttribute(com.solvolio.commonlogos.R.attr.actionBarButtonColor, typedValue, true)
        val actionBarButtonColor = typedValue.resourceId

        // Show the verse picker if we're not searching and we can show it.
        versePicker.visibility =
                if (omniboxActive || !isResourceView() || !config.canShowVersePicker) View.GONE else View.VISIBLE

        versePicker.setImageResource(imageResourceId)
        versePicker.setColorFilter(ContextCompat.getColor(layout.context, actionBarButtonColor),
                PorterDuff.Mode.SRC_IN)
        versePicker.setOnClickListener(listener)
    }

    fun orientationChanged() {
        // Unlike onCreateView, which checks only the config, this also requires a resource panel
        // and a tall display.
        titleView.visibility =
                if (config.canShowTitle && isResourceView() && ApplicationUtility.isTallDisplay())
                    View.VISIBLE
                else
                    View.GONE
    }

    /**
     * Sets the resource location text.
     *
     * @param subtitle
     */
    override fun setSubtitle(subtitle: String?) {
        // Use the best available font.
        val text = StringUtility.renderWithBestFonts(subtitle)

        // The new subtitle is shown only while the omnibox is closed, so it never overwrites a
        // query being typed; it is stored either way so resetOmniBox can restore it.
        if (!omniboxActive) {
            updateOmniboxOnUIThread { omniboxTextView.setText(text) }
        }

        subtitleText = text
    }

    /**
     * Returns whatever the field holds, which while the omnibox is open is the typed query rather
     * than the stored subtitle.
     */
    fun getSubtitle(): String {
        return StringUtility.emptyIfNull(omniboxTextView.text.toString())
    }

    /**
     * Reads and writes the visibility of the layout's parent, not of the layout itself; the getter
     * reports GONE when that parent is not a View.
     */
    var visibility: Int
        get() = (layout.parent as? View)?.visibility ?: View.GONE
        set(visibility) {
        val pane = layout.parent
        if (pane is View) {
            pane.visibility = visibility
        }
    }

    /**
     * Show/hide the pane action bar buttons. Also show the pane action bar if the always show option
     * is true.
     *
     * @param actionsShouldBeVisible true if the action bar items should show
     * @param force in some circumstances we need to show the action bar even if the always show option
     * is false.  Pass true to use the "actionsShouldBeVisible" parameter.
     */
    @JvmOverloads
    fun setActionVisibility(actionsShouldBeVisible: Boolean, force: Boolean = false) {
        // Every call first closes the omnibox and restores the subtitle, even when the action
        // visibility ends up unchanged.
        resetOmniBox()

        // Without force the always-show setting decides. Example: actionsShouldBeVisible false,
        // force false and the setting on gives show true, so the actions stay visible.
        val show = if (force) actionsShouldBeVisible else settingsModel.alwaysShowPaneActionBars

        if (actionsShouldBeVisible || show) {
            // Also runs while a fade-out is still running, when the container is still VISIBLE:
            // the fade-out is cancelled and a fade-in from 0 starts.
            if (actionBarContainer.visibility != View.VISIBLE || hideAnimator != null) {
                val runningHide = hideAnimator
                // hideAnimator is cleared before cancel because cancelling calls onAnimationEnd,
                // whose identity check must then fail so the container is not set to GONE.
                hideAnimator = null
                runningHide?.cancel()
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(ObjectAnimator.ofFloat(actionBarContainer, "alpha", 0f, 1f))
                animatorSet.setDuration(300).start()
                actionBarContainer.visibility = View.VISIBLE
                titleView.refreshText(true)
            }
        } else if (!actionsShouldBeVisible && !show) {
            // Starts a fade-out only when the container is visible and no fade-out is running; the
            // container becomes GONE only when the animation ends.
            if (actionBarContainer.visibility == View.VISIBLE && hideAnimator == null) {
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(ObjectAnimator.ofFloat(actionBarContainer, "alpha", 1f, 0f))
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // A show during the fade-out clears hideAnimator first, so the bar stays.
                        if (hideAnimator === animation) {
                            hideAnimator = null
                            actionBarContainer.visibility = View.GONE
                        }
                    }
                })
                hideAnimator = animatorSet
                animatorSet.setDuration(300).start()
            }
        }
    }

    val isOmniBoxShowing: Boolean
        get() = omniboxActive

    /**
     * Restore the omnibox to its default state.
     */
    override fun resetOmniBox() {
        closeOmniBox()
        // Closing happens now, and the subtitle is written later on the view's queue.
        updateOmniboxOnUIThread { omniboxTextView.setText(subtitleText)}
    }

    override fun closeOmniBox() {
        omniboxActive(false)
    }

    override fun setOmniBoxText(text: String) {
        updateOmniboxOnUIThread { omniboxTextView.setText(text) }
    }

    fun isOverflowMenuShowing(): Boolean =
            actionBarContainer.isOverflowMenuShowing

    fun closeOverflowMenu() {
        actionBarContainer.closeOverflowMenu()
    }

    /**
     * A null listener brings back the defaults: no hint, IME_NULL and an editable field with its
     * clear button.
     */
    override fun setActionBarEditTextListener(listener: IReadingActionBarEditTextListener?) {
        omniboxTextEntrylistener = listener
        omniboxTextView.hint = listener?.hintText ?: ""
        omniboxTextView.imeOptions = listener?.imeOptions ?: EditorInfo.IME_NULL
        val allowEditingText = listener?.allowEditingText() ?: true
        omniboxTextView.isEnabled = allowEditingText
        omniboxTextView.setClearButtonVisible(allowEditingText)
    }

    fun onCreatePaneOptionsMenu(menu: PaneMenu) {
        actionBarContainer.setPaneMenuData(menu)
    }

    override fun showProgressBar(visible: Boolean) {
        if (visible) {
            progressBarVisibleCounter++
        } else {
            progressBarVisibleCounter--
        }
        progressBar.visibility = if (progressBarVisibleCounter <= 0) View.GONE else View.VISIBLE
    }

    /**
     * Hides the keyboard but keeps the omnibox open, then asks the presenter for the children of
     * the chosen item.
     */
    override fun drillDown(parentItem: OmniboxDrillDownActionListItem) {
        ignoreKeyboardClose = true // Prevent the keyboard close callback from closing the search.
        hideSoftKeyboard()
        presenter.refreshOmniboxListItems(parentItem)
    }

    fun onResume() {
        // A new provider is created on every resume. The first lambda gets visibility changes and
        // the trailing one gets height changes, and both resize the dropdown list.
        keyboardVisibilityProvider =
                KeyboardVisibilityProvider({ showing ->
                    // We must modify the recyclerview height when we open/close the keyboard.
                    adjustRecyclerViewHeight()
                    if (ignoreKeyboardClose) {
                        // Ignore the request to shut down search while we're loading and the keyboard is closing.
                        ignoreKeyboardClose = false
                    } else if (!showing) {
                        // Shut down search when the keyboard closes.
                        closeOmniBox()
                    }
                }) {
                    // Keyboard height changed; adjust the height.
                    adjustRecyclerViewHeight()
                }

        if (backButtonSubscription == null) {
            // The cast throws if the activity does not implement IBackButtonHandler.
            val activity = actionBarView.requireActivity() as IBackButtonHandler
            backButtonSubscription = activity.addBackButtonListener(object : IBackButtonListener {
                // Back while the omnibox is open restores the subtitle and consumes the press;
                // otherwise false lets other listeners handle it.
                override fun onBackPressed(): Boolean {
                    // Stop searching.
                    if (omniboxActive) {
                        resetOmniBox()
                        return true
                    }
                    return false
                }

                override fun onBackLongPressed(): Boolean {
                    return false
                }
            })
        }
    }

    fun onPause() {
        // Closes the provider made in onResume; it must be paired with a prior onResume.
        keyboardVisibilityProvider.close()
        backButtonSubscription?.unsubscribe()
        backButtonSubscription = null
    }

    override fun updateOmniboxItems(items: List<OmniboxListItem>) {
        // The adapter is null until showOmnibox first opens the dropdown, so items sent before
        // then are not shown, though the scroll to the top still runs.
        val adapter = omniboxActionsRecyclerView.adapter as OmniboxActionListAdapter?
        adapter?.setItems(items)
        omniboxActionsRecyclerView.scrollToPosition(0)
    }

    override fun appendOmniboxItems(items: List<OmniboxListItem>) {
        val adapter = omniboxActionsRecyclerView.adapter as OmniboxActionListAdapter?
        adapter?.appendItems(items)
    }

    private fun omniboxActive(active: Boolean) {
        if (omniboxActive != active) {
            omniboxActive = active

            omniboxTextView.setClearButtonVisible(active)

            if (active) {
                // Opening the omnibox first closes any popup held by the host view.
                actionBarView.closePopup()
            } else {
                // Reset the selection so no text stays highlighted.
                omniboxTextView.setSelection(0, 0)

                omniboxTextView.clearFocus()
            }

            val panelKind = actionBarView.actionBarPanelKind
            if (panelKind.usesOmnibox) {
                if (active) {
                    // The resource id may be null. After setup, items load for the text already in
                    // the field, often the subtitle, which the transition later selects in full.
                    presenter.prepare(panelKind, actionBarView.resource?.resourceId)
                    presenter.refreshOmniboxListItems(omniboxTextView.text.toString())
                }

                // The cursor is hidden during the transition; when opening, showOmnibox's end
                // listener turns it back on and selects all text.
                omniboxTextView.isCursorVisible = false
                showOmnibox(active)

                if (!active) { // Clean up when we're closing the omnibox.
                    // Cleanup runs only after showOmnibox(false) has started collapsing the
                    // layout.
                    presenter.resetOmniboxList()
                    presenter.clear()
                }
            } else {
                // Panels without the omnibox dropdown only use the edit text.
                omniboxTextView.isCursorVisible = active
            }

            if (active) {
                // The text listener is added only after the explicit refresh above, so opening
                // does not send the current text twice.
                omniboxTextView.addTextChangedListener(omniboxTextChangeListener)
            } else {
                omniboxTextView.removeTextChangedListener(omniboxTextChangeListener)
                hideSoftKeyboard()
            }
        }
    }

    /**
     * Shows/hides the omnibox dropdown.
     */
    private fun showOmnibox(show: Boolean) {
        Log.d("ReadingActionBar", "showOmnibox $show")

        // For the swipe dragger, set if the resource display should handle the drag.
        val swipeDragSelection = SwipeDragSelection.get(actionBarView.requireContext())!!
        swipeDragSelection.touchDragSelectionHandledByResource = show

        if (show) {
            // Each opening gets a new adapter, so items from the previous session are not shown
            // again.
            omniboxActionsRecyclerView.adapter = OmniboxActionListAdapter(presenter)
        }

        // Animate into the new view state.
        val transition = AutoTransition()
        transition.startDelay = 0
        transition.duration = OMNIBOX_DISPLAY_TRANSFORMATION_SPEED
        transition.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(endedTransition: Transition) {
                // The listener removes itself after one use; when opening, it restores the cursor
                // and selects all text so typing replaces it.
                transition.removeListener(this)
                if (show) {
                    Log.d("ReadingActionBar", "transition finished")
                    omniboxTextView.isCursorVisible = true
                    omniboxTextView.selectAll()
                }
            }
        })
        // beginDelayedTransition must come before the layout and constraint changes below so that
        // they are animated instead of applied at once.
        TransitionManager.beginDelayedTransition(container, transition)

        // MATCH_PARENT while open lets the dropdown list and the screen cover fill the pane;
        // WRAP_CONTENT shrinks the bar back to its controls.
        val viewHeight = if (show) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT

        val layoutParams = container.layoutParams
        layoutParams.height = viewHeight
        container.layoutParams = layoutParams

        val constraintLayoutParams = layout.layoutParams
        constraintLayoutParams.height = viewHeight
        layout.layoutParams = constraintLayoutParams

        // Runs after the height change so that the list height matches the new open or closed
        // state.
        adjustRecyclerViewHeight()

        val constraintSet = ConstraintSet()
        constraintSet.clone(layout)

        // The action bar buttons hide/show when we show the omnibox dropdown.
        constraintSet.setVisibility(com.solvolio.commonlogos.R.id.pane_action_bar_container,
                if (show) View.GONE else View.VISIBLE)
        constraintSet.setVisibility(com.solvolio.commonlogos.R.id.up,
                if (show || !config.showUpButton) View.GONE else View.VISIBLE)
        constraintSet.setVisibility(com.solvolio.commonlogos.R.id.verse_picker,
                if (show || !isResourceView() || !config.canShowVersePicker) View.GONE else View.VISIBLE)
        constraintSet.setVisibility(com.solvolio.commonlogos.R.id.panel_specific_view_container,
                if (show) View.GONE else View.VISIBLE)

        with(constraintSet) {
            val visibility = if (show) View.VISIBLE else View.GONE
            setVisibility(com.solvolio.commonlogos.R.id.omnibox_actions_recycler_view, visibility)
            setVisibility(com.solvolio.commonlogos.R.id.omnibox_lower_screen_cover, visibility)

            // When the omnibox is expanded, connect the sides to the parent.
            // When not, connect the sides to the normal position guide.
            val sideConnectionID =
                    if (show) 0 else com.solvolio.commonlogos.R.id.omnibox_normal_position_guide
            // A target of 0 is ConstraintSet.PARENT_ID, so the open omnibox spans the full width
            // of the layout.
            connect(com.solvolio.commonlogos.R.id.omnibox, ConstraintSet.LEFT, sideConnectionID, ConstraintSet.LEFT)
            connect(com.solvolio.commonlogos.R.id.omnibox, ConstraintSet.RIGHT, sideConnectionID, ConstraintSet.RIGHT)

            // applyTo sets all of these visibilities and connections at once, inside the
            // transition started above.
            applyTo(layout)
        }
    }

    private fun isResourceView(): Boolean = actionBarView.actionBarPanelKind.isResource

    fun onSaveInstanceState(outState: Bundle) {
        presenter.saveState(outState)
    }

    fun onDestroyView() {
    }

    /**
     * Sets the height for the autocomplete recyclerview so that its bottom sits at the top of the
     * keyboard.
     */
    private fun adjustRecyclerViewHeight() {
        val layoutParams = omniboxActionsRecyclerView.layoutParams
        // Height runs from the list's top on screen down to the keyboard top. Example: display
        // height 2000, keyboard 800 and list top 300 give 900 px. When closed, or before onResume,
        // the height is 0.
        val height = if (omniboxActive && this::keyboardVisibilityProvider.isInitialized) {
            val keyboardHeight = if (keyboardVisibilityProvider.keyboardShowing) {
                keyboardVisibilityProvider.lastKeyboardHeight
            } else {
                // Use the workspace bottom padding when the keyboard isn't showing.
                getDimension(com.solvolio.commonlogos.R.dimen.workspaceContentBottomPadding).toInt()
            }

            val location = IntArray(2)
            omniboxActionsRecyclerView.getLocationOnScreen(location)
            val y = location[1]
            val size = Point()
            val windowManager = actionBarView.requireActivity().windowManager
            // getSize reports the display size in pixels, the same units as the screen location
            // and the keyboard height.
            windowManager.defaultDisplay.getSize(size)
            size.y - keyboardHeight - y
        } else {
            0
        }

        layoutParams.height = height
        omniboxActionsRecyclerView.layoutParams = layoutParams
    }

    private fun hideSoftKeyboard() {
        // The cast throws if the view's activity is not an ApplicationActivity.
        val activity = ContextUtility.getActivity(omniboxTextView.context) as ApplicationActivity
        activity.hideSoftKeyboard()
    }

    private fun updateOmniboxOnUIThread(task: () -> Unit) {
        // post queues the task on the view's UI thread, so it runs after work already queued there
        // rather than at once.
        omniboxTextView.post { task() }
    }

    /**
     * Per-host options, read in onCreateView, setNavigationIcon, orientationChanged and
     * showOmnibox.
     */
    data class ActionBarConfig(
        val showUpButton: Boolean,
        val upButtonHandler: (View) -> Unit,
        val canShowSeekBar: Boolean,
        val canShowVersePicker: Boolean,
        val canShowTitle: Boolean,
        val preNavigationAction: () -> Unit
    )

    companion object {

        /**
         * Duration of the omnibox AutoTransition, in milliseconds.
         */
        private const val OMNIBOX_DISPLAY_TRANSFORMATION_SPEED: Long = 70

        /**
         * Default: no up button, no-op handlers, and the verse picker and title allowed.
         */
        private val DEFAULT_CONFIG =
                ActionBarConfig(
                        false,
                        {},
                        canShowSeekBar = true,
                        canShowVersePicker = true,
                        canShowTitle = true,
                        {})
    }
}
