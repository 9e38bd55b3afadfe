/*
 * Shows a full-screen dialog that lists group readings, which the user can filter, sort, page
 * through and join, working as the view for GroupReadingsPresenter. onViewCreated builds the
 * toolbar, list, filter field, sort menu and empty state, then requests the first page. Every
 * reload reads the filter text and sort order back from those views, so they must exist before any
 * load. The overridden IGroupReadingsView methods receive results and update the adapter, progress
 * bar, empty state, alerts and the join message bar, and pending presenter jobs are cancelled when
 * the view is destroyed.
 */
package com.solvolio.commonlogos.library.groupreadings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.documentsharingapi.models.SortOrder
import com.solvolio.architecture.LargeDialogFragmentBase
import com.solvolio.architecture.LogosMessagebar
import com.solvolio.architecture.ToolbarManager
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.library.groupreadings.model.GroupReadingInfo
import com.solvolio.commonlogos.library.groupreadings.presenter.GroupReadingsPresenter
import com.solvolio.commonlogos.library.groupreadings.viewinterface.IGroupReadingsView
import com.solvolio.commonlogos.library.reading.viewinterface.IReadingPlansView
import com.solvolio.commonlogos.reading.actionbar.input.DebouncedInputHandler
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility

class GroupReadingsDialog : LargeDialogFragmentBase(),
    IGroupReadingsView {

    /**
     * When there is no connection, only a short toast appears and the dialog is never added to the
     * manager.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (!ConnectivityUtility.isConnected()) {
            Toast.makeText(ApplicationUtility.getApplicationContext(), R.string.not_available_offline, Toast.LENGTH_SHORT).show()
        } else {
            super.show(manager, tag)
        }
    }

    /**
     * Runs at construction, so the slide animation is set before any show call.
     */
    init {
        setDialogAnimationStyle(R.style.SlideInRightOutRightDialogAnimation)
    }

    private lateinit var loadingProgress: ProgressBar
    private lateinit var emptyStateViewManager: EmptyStateViewManager
    private lateinit var itemCountView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var mainControlsGroup: Group

    /**
     * Both are assigned in onViewCreated, and requestMoreRows and the listeners read them, so any
     * load before then would throw UninitializedPropertyAccessException.
     */
    internal lateinit var filter: TextView
    internal lateinit var sort: GroupReadingsSort
    private lateinit var toolbarManager: ToolbarManager

    /**
     * The adapter is built with the dialog, and its callback receives the index of the next row to
     * fetch when more rows are needed.
     */
    private val recyclerViewAdapter: GroupReadingsRecyclerViewAdapter = GroupReadingsRecyclerViewAdapter {
        requestMoreRows(it)
    }

    internal val presenter: GroupReadingsPresenter = GroupReadingsPresenter(this)
    internal val debouncedInputHandler = DebouncedInputHandler()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reading_plan_group_readings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        initializeToolbar(toolbar)

        itemCountView = view.findViewById(R.id.item_count)
        loadingProgress = view.findViewById(R.id.loading_progress)

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The divider follows the layout manager's orientation, which is vertical for a default
        // LinearLayoutManager.
        val dividerItemDecoration = DividerItemDecoration(
            recyclerView.context,
            (recyclerView.layoutManager as LinearLayoutManager).orientation
        )
        recyclerView.addItemDecoration(dividerItemDecoration)
        recyclerView.adapter = recyclerViewAdapter

         filter = view.findViewById(R.id.list_filter)
        filter.doAfterTextChanged {
            // Each edit goes through the debounced handler; the lambda's first parameter shadows
            // the filter field and carries the text to search, while the sort order is read when
            // the callback runs.
            debouncedInputHandler.handleUserInput(filter.text.toString()) { filter, _ ->
                presenter.loadGroupReadings(filter, sort.sortOrder)
            }
         }

        val preferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        // The sort helper reads its saved order from default preferences; on change it reloads
        // with the current filter text and the new order.
        sort = GroupReadingsSort(preferences, object : GroupReadingsSortListener {
            override fun sortChanged(newSortOrder: SortOrder) {
                presenter.loadGroupReadings(filter.text.toString(), newSortOrder)
            }
        })
        val sortButton = view.findViewById<ImageView>(R.id.sort_image)
        // The selected action number is passed as a lambda rather than a fixed value.
        PopupMenu(sort.actions, requireContext()).showOnClicked(sortButton) { sort.selectedSortOrderActionNumber }

        emptyStateViewManager = EmptyStateViewManager(
            parent = view,
            imageId = R.attr.groupReadingsEmptyStateImage,
            titleId = R.string.group_readings_empty_state_title,
            descriptionId = R.string.group_readings_empty_state_description,
            startButtonId = R.string.group_readings_empty_state_start,
            startListener = { _ -> activity.let { activity -> (activity as ReaderSuiteMainActivity).openLansavioMobileApp() } })
        mainControlsGroup = view.findViewById(R.id.main_controls)

        // The first load passes no start row, after every view it depends on has been set.
        presenter.loadGroupReadings(filter.text.toString(), sort.sortOrder)
    }

    override fun onDestroyView() {
        // Jobs are cancelled before super tears down the view, so late results do not reach views
        // that are going away.
        presenter.cancelJobs()
        super.onDestroyView()
    }

    override fun showGroupReadings(totalPlans: Int, groupReadingPlans: List<GroupReadingInfo>, appendToExistingReadings: Boolean) {
        // The count shows totalPlans rather than the size of this page; appendToExistingReadings
        // true adds the page to the current rows, false replaces them.
        if (!isDetached) {
            itemCountView.text = getString(R.string.group_readings_count, totalPlans)

            recyclerViewAdapter.setItems(
                items = groupReadingPlans,
                appendToExistingReadings = appendToExistingReadings
            )
        }
    }

    override fun showEmptyState(isEmpty: Boolean) {
        // Posting defers the change to the view's message queue; if the view is already gone,
        // nothing runs. A later false call leaves the main controls' visibility as it is.
        view?.post {
            if (isEmpty) {
                mainControlsGroup.visibility = View.GONE
            }
            emptyStateViewManager.show(isEmpty)
        }
    }

    override fun progressBarVisible(visible: Boolean) {
        loadingProgress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun confirmConnectToPlan(documentId: String, title: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.group_readings_join_confirmation_title)
            .setMessage(resources.getString(R.string.group_readings_join_confirmation, title))
            .setCancelable(true)
            .setPositiveButton(R.string.reading_plan_start) {di, _ ->
                di.dismiss()
                // The dialog is dismissed first, then the presenter is asked to connect with the
                // same id and title that were shown.
                presenter.connectToGroupReading(documentId, title)
            }.setNegativeButton(R.string.cancel) {di, _ -> di.dismiss()}
            .show()
    }

    /**
     * The message bar appears only when the root view is a ViewGroup and a context exists. Tapping
     * it hides the bar. If the user owns the resource, the dialog closes and the target fragment
     * opens the reading at position 0. Otherwise the overview opens and this dialog stays. The
     * target fragment must implement IReadingPlansView.
     */
    override fun joinedSuccessfully(readingPlanId: String, readingPlanTitle: String, ownsReadingPlanResource: Boolean) {
        (view as? ViewGroup)?.let { viewGroup ->
            context?.let { context ->
                LogosMessagebar.makeToast(
                    viewGroup,
                    context,
                    resources.getText(R.string.group_readings_join_successful),
                    null,
                    false
                )
            }?.apply {
                setOnClickListener {
                    hide()
                    if (ownsReadingPlanResource) {
                        dismiss()
                        (targetFragment as IReadingPlansView).navigateToReading(readingPlanId, readingPlanTitle, 0)
                    } else {
                        (targetFragment as IReadingPlansView).navigateToReadingPlanOverview(
                            readingPlanId,
                            readingPlanTitle
                        )
                    }
                }
            }?.show()
        }
    }

    /**
     * Errors always use a modal alert with a single OK button that only closes it.
     */
    override fun showErrorMessage(message: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.error)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { di, _ -> di.dismiss() }
            .show()
    }

    private fun initializeToolbar(toolbar: Toolbar) {
        toolbarManager = ToolbarManager(toolbar, requireActivity())
        // The up arrow closes the whole dialog rather than navigating back.
        toolbarManager.showHomeAsUp(true, false, false) {
            dismiss()
        }
        toolbarManager.setTitle(R.string.group_readings)
    }

    private fun requestMoreRows(nextRow: Int) {
        // Later pages reuse the current filter and sort, so they stay consistent with the rows
        // already shown.
        presenter.loadGroupReadings(filter.text.toString(), sort.sortOrder, nextRow)
    }

    companion object {
        /**
         * The target fragment must be set by the caller, because joinedSuccessfully casts it for
         * navigation.
         */
        fun newInstance() = GroupReadingsDialog()
    }
}
