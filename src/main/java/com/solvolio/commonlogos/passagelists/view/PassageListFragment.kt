/*
 * Shows one passage list document as an expandable list with a header row, and implements
 * IPassageListView so that PassageListPresenter can push adapters, counts, titles, dialogs and
 * select-mode changes back into the views. A presenter is built in onDocumentInfoChanged and
 * initialized there or in onResume; toolbar taps, the sort popup, the mode button and the trash
 * button all forward to it. The toolbar container is shared with WorkspaceControlService through a
 * subscription that is released while selecting and attached again on exit. A local broadcast
 * receiver, registered in onResume and unregistered in onPause, drives constraint-set animations
 * that place the list under or over the toolbar. progressBarVisible and invalidTextVisible record
 * visibility so that reapplying the constraint set does not undo it.
 */
package com.solvolio.commonlogos.passagelists.view

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.ColorFilter
import android.os.Bundle
import android.os.Handler
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lansavio.passagelistsapi.models.SortOrder
import com.solvolio.architecture.LogosMessagebar
import com.solvolio.architecture.RenameDocumentDialog
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.DocumentPanelFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.app.getVisible
import com.solvolio.commonlogos.databinding.PassageListDocumentBinding
import com.solvolio.commonlogos.databinding.PassageListDocumentTopBinding
import com.solvolio.commonlogos.passagelists.model.PassageData
import com.solvolio.commonlogos.passagelists.presenter.PassageListPresenter
import com.solvolio.commonlogos.passagelists.viewinterface.IPassageListView
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.versepicker.BibleReferencePickerScreen
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.PassageListTranslationScreen
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

@Suppress("unused", "UNUSED_PARAMETER")
class PassageListFragment: DocumentPanelFragment(), IPassageListView {
    //region Components

    private var presenter: PassageListPresenter? = null
    /**
     * Supplied by the presenter through setAdapter; while it is null the sort actions and the
     * trash button do nothing.
     */
    private var adapter: PassageListAdapter? = null
    /**
     * Kept only so enterSelectMode can hide the bar that showMessagebar last created.
     */
    private var messagebar: LogosMessagebar? = null

    //endregion

    //region Service

    private var controlService: WorkspaceControlService? = null
    /**
     * Handle returned by attachTopControl; it is released before each new attach, on entering
     * select mode and in onDestroy.
     */
    private var topControlSubscription: Subscription? = null

    //endregion

    //region Views

    private lateinit var listView: ExpandableListView
    private lateinit var toolbar: Toolbar
    private lateinit var passageListContainer: ConstraintLayout
    private lateinit var passagesCountTextView: TextView
    private lateinit var translationText: TextView
    private lateinit var modeButton: ImageView
    private lateinit var sortButton: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var invalidTextView: TextView
    private lateinit var multiSelectTrashButton: ImageView
    private lateinit var numberSelected: TextView
    private lateinit var selectionOptions: ConstraintLayout
    private lateinit var toolbarContainer: View
    /**
     * Snapshot of the container layout taken in onCreateView and edited by the animate methods;
     * applyTo overwrites view visibilities with those stored here, so each animation re-sets them
     * from current state first.
     */
    private val constraintSet = ConstraintSet()

    //endregion

    //region View state

    private var progressBarVisible: Boolean = false
    private var invalidTextVisible: Boolean = false

    //endregion

    /**
     * Menu bar listener
     */
    private val defaultMenuItemListener = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.add_passage -> addPassage()
            R.id.select_items -> presenter?.onSelectModeEnter()
            R.id.rename_document_title -> renamePassageList()
            R.id.add_to_favorites -> addToFavorites()
            R.id.documents_view_settings -> {
                // Opens settings with a SettingsToDisplay extra under the "SettingsToDisplay" key.
                startActivity(Intent(activity, SettingsActivity::class.java)
                    .putExtra("SettingsToDisplay", SettingsToDisplay(true, true, true)))
            }
        }
        // Returning true reports every click as handled, including ids that no branch matches.
        true
    }

    //region Lifecycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        TrackerUtility.sendView("/documents/passageLists", documentId)

        val binding = PassageListDocumentBinding.inflate(inflater, container, false)
        passageListContainer = binding.passageListContainer

        // onCreateView can run more than once for one fragment, so any earlier subscription is
        // released before attaching the new toolbar root.
        controlService = WorkspaceControlService.get(context)
        topControlSubscription?.unsubscribe()
        topControlSubscription = controlService?.attachTopControl(binding.passageListToolbar.root)

        passageListContainer.setOnClickListener(sendTapClickListener)
        // Must run after inflation; the clone is the base that both animations modify and reapply.
        constraintSet.clone(passageListContainer)

        invalidTextView = binding.invalidText
        progressBar = binding.progressBar
        multiSelectTrashButton = binding.selectionOptions.multiSelectOptions
        numberSelected = binding.selectionOptions.numberSelected
        selectionOptions = binding.selectionOptions.selectionOptions

        listView = binding.passageListRecycler
        // Inflated against listView for layout params but not attached; addHeaderView then makes
        // it the list's first row.
        val header = PassageListDocumentTopBinding.inflate(inflater, listView, false)
        listView.addHeaderView(header.root)
        passagesCountTextView = header.passagesCount
        modeButton = header.modeButton
        sortButton = header.sortButton
        translationText = header.passageListTranslationText

        // The inherited parent's reading action bar is hidden while this fragment supplies its own
        // toolbar.
        parent.readingActionBar.visibility = View.GONE

        toolbarContainer = binding.passageListToolbar.root
        toolbar = binding.passageListToolbar.toolbar
        // No navigation icon outside select mode; enterSelectMode sets a close icon and
        // exitSelectMode clears it.
        toolbar.navigationIcon = null

        modeButton.setOnClickListener {
            presenter?.onDisplayModeClicked()
        }

        // The lambda reports the presenter's selectedSort to the popup, or 0 when there is no
        // presenter.
        PopupMenu(getActions(), requireContext()).showOnClicked(sortButton) {
            presenter?.selectedSort ?: 0
        }

        // Header taps are routed like container taps, so they reach sendSingleTap only outside
        // select mode.
        header.passageListTranslationHeader.setOnClickListener(sendTapClickListener)
        header.passageListHeader.setOnClickListener(sendTapClickListener)

        binding.selectionOptions.multiSelectOptions.apply {
            setColorFilter(getColorFilter(R.attr.toolbarIconColor))
            setOnClickListener {
                adapter?.let {
                    // Deletes whatever the adapter currently holds as selected.
                    presenter?.deletePassages(it.selectedPassages)
                }
            }
        }

        translationText.setOnClickListener {
            presenter?.onTranslationClicked()
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // A null presenter skips this; onDocumentInfoChanged creates one and initializes it itself
        // when views are interactive.
        presenter?.initialize()

        // Brings the layout in line with the service's current controls state before any
        // broadcasts arrive.
        if (controlService?.showingControls() == true) {
            animateToControlsShown()
        } else {
            animateToControlsHidden()
        }

        // Paired with the unregister in onPause, so each resume holds exactly one registration.
        registerForControlChanges()
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Closes the presenter and releases the toolbar subscription; neither is reset to null
        // here.
        presenter?.close()
        topControlSubscription?.unsubscribe()
    }

    //endregion

    //region DocumentPanelFragment overrides

    override fun onCreatePaneOptionsMenu() {
        // toolbar is assigned only in onCreateView; without a view it may not be initialized, so
        // this returns before touching it.
        if (view == null) return

        val menu = toolbar.menu
        // Cleared before inflating so rebuilds from exitSelectMode or onDocumentInvalidated do not
        // duplicate items.
        menu.clear()

        MenuInflater(context).inflate(R.menu.documents_toolbar_menu, menu)

        // Add Passage
        val addPassage = toolbar.menu.findItem(R.id.add_passage)
        addPassage.isVisible = true
        // Only this item uses toolbarIconColor; the remaining items share menuItemIconTintColor.
        addPassage.icon.colorFilter = getColorFilter(R.attr.toolbarIconColor)

        val enabledColor = getColorFilter(R.attr.menuItemIconTintColor)

        // Rename
        val renameTalkingPointsList = toolbar.menu.findItem(R.id.rename_document_title)
        // isDocumentTitleEditable always returns true here, so enabling depends on m_documentValid
        // alone.
        renameTalkingPointsList.setEnabled(m_documentValid && isDocumentTitleEditable())
        renameTalkingPointsList.icon.colorFilter = enabledColor

        // Select
        val selectItems = toolbar.menu.findItem(R.id.select_items)
        selectItems.isVisible = true
        selectItems.icon.colorFilter = enabledColor

        // Favorite
        val addToFavorites = toolbar.menu.findItem(R.id.add_to_favorites)
        addToFavorites.isEnabled = m_documentValid
        addToFavorites.icon.colorFilter = enabledColor

        // Settings
        val documentsViewSettings = toolbar.menu.findItem(R.id.documents_view_settings)
        documentsViewSettings.icon.colorFilter = enabledColor

        // Reinstalled on every rebuild, because enterSelectMode clears the menu and changes the
        // navigation listener.
        toolbar.setOnMenuItemClickListener(defaultMenuItemListener)
    }

    override fun closeDocumentPanel(documentId: String?) {
        // The !! throws NullPointerException when documentId is null.
        super.closeDocumentPanel(documentId!!)
    }

    override fun getReadingPanelKind(): ReadingPanelKind {
        return ReadingPanelKind.PASSAGE_LIST_DOCUMENT
    }

    override fun getLocalizedDocumentKind(): String {
        return getString(R.string.passage_list)
    }

    //endregion

    //region IPassageListView implementation

    override fun enterSelectMode(passageData: PassageData?) {
        // Controls are shown without a transition; a null service compares as not false and skips
        // both calls.
        if (controlService?.showingControls() == false) {
            controlService?.show()
            animateToControlsShown(false)
        }

        // The old subscription is released; exitSelectMode attaches a new one.
        topControlSubscription?.unsubscribe()

        // Menu items are removed for selection; the close icon's click asks the presenter to leave
        // select mode, which calls exitSelectMode.
        toolbar.menu.clear()
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_x_24_blue, null)?.apply {
            setColorFilter(getColorFilter(R.attr.toolbarIconColor))
        }
        toolbar.setNavigationOnClickListener {
            presenter?.onSelectModeExit()
        }

        // Mode and sort are locked while selecting and re-enabled in exitSelectMode.
        modeButton.isEnabled = false
        sortButton.isEnabled = false

        adapter?.select(passageData)
        adapter?.notifyDataSetChanged()

        selectionOptions.visibility = View.VISIBLE
        // Controls were just shown, so the selection bar gets the bottom margin when its section
        // is not at the top.
        adjustBottomControlMargin(true)

        // Any open message bar is dismissed and forgotten, so it cannot be hidden twice.
        messagebar?.hide()
        messagebar = null
    }

    override fun exitSelectMode() {
        toolbar.navigationIcon = null
        // Rebuilds the normal menu and reinstalls defaultMenuItemListener.
        onCreatePaneOptionsMenu()

        modeButton.isEnabled = true
        sortButton.isEnabled = true

        adapter?.notifyDataSetChanged()

        selectionOptions.visibility = View.GONE
        // Reattaches the toolbar container released in enterSelectMode, then shows the controls.
        topControlSubscription = controlService?.attachTopControl(toolbarContainer)
        controlService?.show()
    }

    /**
     * Zero hides the counter and disables trash; a positive count enables them only when the
     * counter was hidden, so going from 3 to 4 changes just the text, and negative counts touch
     * nothing but the text.
     */
    override fun setSelectedCount(count: Int) {
        when {
            count == 0 -> {
                numberSelected.visibility = View.GONE
                multiSelectTrashButton.setColorFilter(getColorFilter(R.attr.menuItemIconTintColor))
                multiSelectTrashButton.isEnabled = false
            }
            count > 0 -> {
                if (numberSelected.visibility != View.VISIBLE) {
                    numberSelected.visibility = View.VISIBLE
                    multiSelectTrashButton.setColorFilter(getColorFilter(R.attr.toolbarIconColor))
                    multiSelectTrashButton.isEnabled = true
                }
            }
        }

        // Text is set for every count, including zero while the counter is hidden.
        numberSelected.text = getString(R.string.notes_selected_count, count)
    }

    override fun showProgressBar(show: Boolean) {
        progressBar.visibility = if (show)
            View.VISIBLE
        else
            View.GONE

        // Recorded so a later constraint-set apply keeps this visibility.
        progressBarVisible = show
    }

    override fun onDocumentChanged() {
        documentInfo?.let {
            // check throws IllegalStateException when the kind name is not PassageList; a null
            // documentInfo skips the update entirely.
            check(it.documentKind.name == "PassageList") { "PassageListFragment: documentInfo should not be null" }
            presenter?.updateDocumentInfo(it)
        }
    }

    override fun onDocumentInfoChanged() {
        documentInfo?.let {
            check(it.documentKind.name == "PassageList") { "PassageListFragment: documentInfo should not be null" }
            // The old presenter is closed before replacement; when views are not interactive,
            // initialization waits for onResume.
            presenter?.close()
            presenter = PassageListPresenter(this, documentInfo)
            if (m_viewsInteractive) {
                presenter?.initialize()
            }
        }
    }

    override fun onDocumentInvalidated() {
        invalidTextView.visibility = View.VISIBLE
        invalidTextVisible = true
        onCreatePaneOptionsMenu();
    }

    override fun setAdapter(adapter: PassageListAdapter?) {
        // Groups the user collapsed carry over from the previous adapter, or an empty list when
        // there was none.
        val collapsedGroups = this.adapter?.collapsedGroups ?: listOf()
        this.adapter = adapter

        if (adapter != null) {
            listView.setAdapter(adapter)

            // collapsedGroups is assigned before expansion so expandedGroupPositions is read after
            // the carried-over state is in place.
            adapter.collapsedGroups = collapsedGroups
            // ExpandableListView starts with groups collapsed, so each reported position is
            // expanded explicitly.
            adapter.expandedGroupPositions.forEach { listView.expandGroup(it) }
        }
    }

    override fun setDocumentTitle(title: String) {
        toolbar.title = title
    }

    override fun setDocumentTitleCore(newTitle: String) {
        presenter?.setDocumentTitleCore(newTitle)
    }

    override fun setListMode(mode: PassageListPresenter.PassageListMode) {
        when (mode) {
            // Only COMPACT and MEDIUM change the icon; any other mode keeps the current image.
            PassageListPresenter.PassageListMode.COMPACT -> modeButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_view_compact))
            PassageListPresenter.PassageListMode.MEDIUM -> modeButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_view_medium_alt))
            else -> {
            }
        }

        // Rows are redrawn so they pick up the new mode.
        adapter?.notifyDataSetChanged()
    }

    override fun showDownloadDialog(positiveListener: DialogInterface.OnClickListener) {
        // The negative button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder(context)
                .setPositiveButton(R.string.download, positiveListener)
                .setNegativeButton(R.string.cancel, null)
                .setMessage(getString(R.string.passage_list_translation_download_dialog_message))
                .setTitle(getString(R.string.passage_list_translation_download_dialog_title))
                .create()
                .show()
    }

    /**
     * Shown only when the root view is a ViewGroup and a context is attached; the bar is stored
     * for later hiding.
     */
    override fun showMessagebar(title: CharSequence) {
        (view as? ViewGroup)?.let { view ->
            context?.let { context ->
                messagebar = LogosMessagebar.makeToast(view, context, title, parent.worksheetSectionId, false).apply {
                    setOnClickListener {
                        presenter?.onMessagebarTextClicked()
                    }

                    show()
                }
            }
        }
    }

    override fun showTranslationSelector(resourceId: String) {
        // The screen is excluded from history; on a result it goes back, and only a ResourceInfo
        // result reaches the presenter.
        ScreenNavigator.get(context)?.let { screenNavigator ->
            screenNavigator.buildNavigation(PassageListTranslationScreen(resourceId))
                    .excludeFromHistory()
                    .forResult { result ->
                        screenNavigator.goBack()
                        if (result is ResourceInfo) {
                            presenter?.updateTranslation(result)
                        }
                    }
                    .go()
        }
    }

    override fun isDocumentTitleEditable(): Boolean {
        return true
    }

    override fun goToScreen(worksheetIndex: Int, settings: String) {
        // Throws ClassCastException if the hosting context does not implement IAnimationControl.
        val animationControl = context as IAnimationControl
        // Both branches wait this many milliseconds before acting on WorkspaceManager and
        // resetting the animation state.
        val window = 485L

        // New passage
        if (worksheetIndex == -1) {
            // The state is set before navigation and reset to FROM_EDITOR only in the delayed
            // callback.
            animationControl.animationState = AnimationState.FROM_WORKSPACE_ADD

            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.go()

            // Add the worksheet once the workspace editor has been opened
            Handler().postDelayed({
                WorkspaceManager.addWorksheet(settings)

                // Return animation state to normal
                animationControl.animationState = AnimationState.FROM_EDITOR
            }, window)
        } else {
            animationControl.animationState = AnimationState.FROM_WORKSPACE_SCROLL
            // The reference position is written into settings before navigating; the worksheet is
            // selected after the delay.
            presenter?.updateReferencePositionInSettings(settings)

            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.go()

            // Select the worksheet once the workspace editor has been opened
            Handler().postDelayed({
                WorkspaceManager.setSelectedWorksheet(worksheetIndex)

                // Return animation state to normal
                animationControl.animationState = AnimationState.FROM_EDITOR
            }, window)
        }
    }

    override fun setPassagesCount(count: String) {
        passagesCountTextView.text = count
    }

    override fun setTranslationTitle(translation: String) {
        translationText.text = translation
    }

    //endregion

    private fun addPassage() {
        // Mirrors showTranslationSelector: go back first, then add only an IBibleReference result.
        ScreenNavigator.get(context)?.let { screenNavigator ->
            screenNavigator.buildNavigation(BibleReferencePickerScreen(getString(R.string.passage_list_add_passage)))
                    .excludeFromHistory()
                    .forResult { result ->
                        screenNavigator.goBack()
                        if (result is IBibleReference) {
                            presenter?.addPassage(result)
                        }
                     }
                    .go()
        }
    }

    /**
     * The margin is the theme's workspaceControlHeight when controls show and the section is not
     * at TOP, otherwise 0; reassigning layoutParams requests relayout.
     */
    private fun adjustBottomControlMargin(showingControls: Boolean) {
        (selectionOptions.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            val sectionPosition = WorkspaceManager.getWorksheetSectionPosition(parent.worksheetSectionId)
            it.bottomMargin = if (showingControls &&
                    sectionPosition != WorkspaceManager.SectionPosition.TOP) {
                ContextUtility.obtainStyledIntegerDimension(context, R.attr.workspaceControlHeight)
            }
            else {
                0
            }

            selectionOptions.layoutParams = it
        }
    }

    //region Animation

    private fun animateToControlsHidden() {
        // The list is pinned to the parent's top; the toolbar constraint is left as the last
        // animation set it.
        constraintSet.connect(R.id.passage_list_recycler, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        // Visibilities are copied in from current state, since applyTo would otherwise restore
        // values stored in the set.
        constraintSet.setVisibility(R.id.progress_bar, progressBarVisible.getVisible())
        constraintSet.setVisibility(R.id.invalid_text, invalidTextVisible.getVisible())
        constraintSet.setVisibility(R.id.selection_options, selectionOptions.visibility)
        TransitionManager.beginDelayedTransition(view as? ViewGroup)
        constraintSet.applyTo(passageListContainer)

        // The adapter is refreshed 100 ms after the layout change.
        Handler().postDelayed({ adapter?.notifyDataSetChanged()}, 100.toLong())
    }

    private fun animateToControlsShown(delay: Boolean = true) {
        // The toolbar is pinned to the top and the list placed directly beneath it.
        constraintSet.connect(R.id.passage_list_toolbar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        constraintSet.connect(R.id.passage_list_recycler, ConstraintSet.TOP, R.id.passage_list_toolbar, ConstraintSet.BOTTOM, 0)
        constraintSet.setVisibility(R.id.progress_bar, progressBarVisible.getVisible())
        constraintSet.setVisibility(R.id.invalid_text, invalidTextVisible.getVisible())
        constraintSet.setVisibility(R.id.selection_options, selectionOptions.visibility)
        // enterSelectMode passes false so the change applies at once without a transition.
        if (delay) {
            TransitionManager.beginDelayedTransition(view as? ViewGroup)
        }
        constraintSet.applyTo(passageListContainer)

        Handler().postDelayed({ adapter?.notifyDataSetChanged()}, 100.toLong())
    }

    //endregion

    //region Helpers

    private fun getActions(): List<PopupAction> {
        // Both actions do nothing until an adapter has been set.
        return listOf(
                PopupAction(getString(R.string.passage_list_sort_by_user_defined)
                ) {
                    if (adapter != null) {
                        presenter?.onSortClicked(SortOrder.NONE)
                    }
                },
                PopupAction(getString(R.string.passage_list_sort_by_reference)
                ) {
                    if (adapter != null) {
                        presenter?.onSortClicked(SortOrder.REFERENCE)
                    }
                })
    }

    private fun getColorFilter(tintRes: Int): ColorFilter? {
        // Builds a SRC_ATOP tint from a theme colour attribute; requireContext throws when
        // detached.
        return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextUtility.obtainStyledColorAttribute(requireContext(), tintRes), BlendModeCompat.SRC_ATOP)
    }

    private fun registerForControlChanges() {
        val filter = IntentFilter()
        // These action strings must match the ones WorkspaceControlService broadcasts.
        filter.addAction("WorkspaceControlService.ANIMATING_CONTROLS")
        filter.addAction("WorkspaceControlService.SHOWING_CONTROLS_CHANGED")
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver, filter)
    }

    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Margin changes apply only in select mode; animations apply only outside it. A null
            // presenter matches neither check, so both are ignored.
            if ("WorkspaceControlService.SHOWING_CONTROLS_CHANGED" == intent.action) {
                if (presenter?.isInSelect() == true) {
                    adjustBottomControlMargin(intent.getBooleanExtra("WorkspaceControlService.EXTRA_SHOWING_CONTROLS", false))
                }
            }

            if ("WorkspaceControlService.ANIMATING_CONTROLS" == intent.action) {
                if (presenter?.isInSelect() == false) {
                    if (intent.getBooleanExtra("WorkspaceControlService.EXTRA_ANIMATING_TO_SHOW_CONTROLS", false)) {
                        animateToControlsShown()
                    }
                    else
                        animateToControlsHidden()
                }
            }
        }
    }

    private fun renamePassageList() {
        // The dialog is prefilled with the current toolbar title, and the new text is passed to
        // the presenter through setDocumentTitleCore.
        RenameDocumentDialog(context).createPopupDialog(getString(R.string.passage_list_rename),
                toolbar.title.toString()) { newText ->
            setDocumentTitleCore(newText)
        }
    }

    private val sendTapClickListener = View.OnClickListener {
        // Taps are forwarded only when a presenter exists and is not selecting.
        if (presenter?.isInSelect() == false) {
            controlService?.sendSingleTap()
        }
    }

    //endregion

    companion object {
        /**
         * Takes no arguments; document details arrive through the inherited document callbacks.
         */
        @JvmStatic fun newInstance() = PassageListFragment()
    }
}
