/*
 * Shows the user's reading plans in an expandable list and routes taps to the reading-plan
 * screens, the read-later screen and the sharing and group dialogs. The presenter does the loading
 * and calls back through the IReadingPlansView methods (progressBarVisible, showReadingPlans,
 * showError, deletedReadingPlan) to update the adapter and views. The adapter is built in onCreate
 * and outlives the view, so onCreateView asks the presenter to load only when the adapter has no
 * data yet. While resumed, a local broadcast receiver reloads the list when reading-plan documents
 * sync. Sharing is two steps: sharePlan remembers the plan id, and sharingChanged later sends that
 * id with the chosen group to the presenter.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.IPickerMenuItems
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.DebouncedOnClickListener
import com.solvolio.commonlogos.documents.DocumentSyncChangeLog
import com.solvolio.commonlogos.library.groupreadings.view.GroupReadingsDialog
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListDrillDownInfo
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo
import com.solvolio.commonlogos.library.reading.presenter.ReadingPlansPresenter
import com.solvolio.commonlogos.library.reading.viewinterface.IReadingPlansView
import com.solvolio.commonlogos.library.view.LibraryMainFragment
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.view.newplan.ISharingChangeListener
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment
import com.solvolio.commonlogos.readingplan.view.newplan.SharingFragment
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanCreated
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.LibraryScreen
import com.solvolio.workspace.ReadLaterScreen
import com.solvolio.workspace.model.WorkspaceManager

class ReadingPlansFragment : Fragment(), IReadingPlansView, IReadingPlanCreated,
    ISharingChangeListener, IPickerMenuItems {
    /**
     * Created in onCreate rather than onCreateView, so loaded lists and group expansion state
     * survive when the view is destroyed and rebuilt.
     */
    private lateinit var expandableListAdapter: ExpandableListAdapter
    /**
     * Built at field initialisation with this fragment as its view, so presenter callbacks can
     * arrive before onCreateView has set the lateinit views.
     */
    private val presenter = ReadingPlansPresenter(this)

    private lateinit var progressBar: ProgressBar
    private lateinit var errorText: TextView
    private lateinit var showSignIn: LinearLayout
    private lateinit var toolbar: Toolbar
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var expandableListView: ExpandableListView
    /**
     * Written by sharePlan and read by sharingChanged. It is passed to the presenter as it stands,
     * including null if no plan was chosen first.
     */
    private var shareReadingPlanId: String? = null

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Only this action is registered in onResume, but the check still filters what reaches
            // the receiver.
            if ("DocumentManager.ACTION_DOCUMENTS_CHANGED" == action) {
                val changeLog: DocumentSyncChangeLog? =
                    intent.getParcelableExtra("DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG")
                // Reloads only when the synced documents are reading plans. It passes false for
                // the same flag that updateReadingPlans calls showLoading.
                if (changeLog != null && changeLog.getDocumentKind() == ReadingPlanDocument.getDocumentKind()) {
                    presenter.loadReadingPlans(false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val readLaterInfo: ReadingPlansListDrillDownInfo = presenter.createReadLaterInfo()
        val groupReadingsInfo = presenter.createGroupReadingsInfo()
        // Debouncing keeps a quick double tap on the adapter's new-plan control from opening two
        // creation dialogs.
        expandableListAdapter = ExpandableListAdapter(readLaterInfo, groupReadingsInfo,
            requireActivity(), DebouncedOnClickListener {
                showNewReadingPlanDialog()
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.reading_plan_reading_plans, container, false)
        progressBar = view.findViewById(R.id.loading_progress)
        errorText = view.findViewById(R.id.reading_plans_error)
        showSignIn = view.findViewById(R.id.show_sign_in)

        // Throws if container is null. The toolbar is found by searching upward from the
        // container, not inside this fragment's own layout.
        toolbar = findToolbar(container!!)
        swipeRefresh = view.findViewById(R.id.swipe_to_refresh_layout)
        // Swipe-to-refresh reloads with showLoading set to true. updateReadingPlans stops the
        // swipe spinner at once.
        swipeRefresh.setOnRefreshListener { updateReadingPlans(true) }

        expandableListView = view.findViewById(R.id.reading_plans)
        expandableListView.setAdapter(expandableListAdapter)
        // Skips the load when the view is recreated over an adapter that already has data.
        if (!expandableListAdapter.isLoaded) {
            presenter.loadReadingPlans()
        }
        val accountManager: OurAccountManager = OurAccountManager.getInstance()
        // When no account is signed in, the sign-in panel replaces the list. The load above has
        // still been requested.
        if (!accountManager.isAuthenticated) {
            showSignIn.visibility = LinearLayout.VISIBLE
            expandableListView.visibility = View.GONE
            // The buttons get listeners only when the host activity is an ApplicationActivity.
            // Otherwise they do nothing.
            val applicationActivity = activity as? ApplicationActivity
            if (applicationActivity != null) {
                showSignIn.findViewById<View>(R.id.sign_in_button).setOnClickListener { view ->
                    applicationActivity.showSignInFragment()
                }
                showSignIn.findViewById<View>(R.id.register_button).setOnClickListener { view ->
                    applicationActivity.showRegisterFragment()
                }
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The toolbar belongs to an ancestor view, so its menu is cleared on every resume to drop
        // items another screen may have added.
        val pickerMenu = toolbar.menu
        createOptionsMenu(pickerMenu)
        val intentFilter = IntentFilter()
        intentFilter.addAction("DocumentManager.ACTION_DOCUMENTS_CHANGED")
        // Registered here and unregistered in onPause, so sync changes reload the list only while
        // this fragment is resumed.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(receiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(receiver)
    }

    override fun progressBarVisible(visible: Boolean) {
        val activity = activity
        // Posts to the UI thread so the presenter can call this from any thread. When the fragment
        // is detached, activity is null and nothing happens.
        activity?.runOnUiThread { progressBar.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    override fun showReadingPlans(plansInProgress: List<ReadingPlansListItemInfo>, completedPlans: List<ReadingPlansListItemInfo>) {
        // The list view keeps its own expansion state, so after new data it is brought back in
        // line with the adapter's record. For example, if the adapter lists group 1 as collapsed
        // and group 0 as expanded, group 1 is collapsed and group 0 expanded only when they
        // differ.
        expandableListAdapter.setReadingPlanLists(plansInProgress, completedPlans)

        val collapsedPositionsList = expandableListAdapter.getCollapsedGroups().toList()
        // Converts each stored position to the Int that ExpandableListView expects.
        val _collapsedPositionsList: List<Int> = collapsedPositionsList.map { it.toLong().toInt() }
        for (_collapsedPosition in _collapsedPositionsList) {
            if (expandableListView.isGroupExpanded(_collapsedPosition)) {
                expandableListView.collapseGroup(_collapsedPosition)
            }
        }

        val expandedPositionsList = expandableListAdapter.getExpandedGroupPositions().toList()
        val _expandedPositionsList: List<Int> = expandedPositionsList.map { it.toLong().toInt() }
        for (_expandedPosition in _expandedPositionsList) {
            if (!expandableListView.isGroupExpanded(_expandedPosition)) {
                expandableListView.expandGroup(_expandedPosition)
            }
        }
    }

    override fun setLoadingReadingPlans(loadingDocumentId: String) {
        expandableListAdapter.setLoadingReadingPlanDocuments(loadingDocumentId)
    }

    override fun navigateToGroupReadings() {
        val dialog = GroupReadingsDialog.newInstance()
        dialog.setTargetFragment(this, 1)
        dialog.show(parentFragmentManager, "InvitedReadingPlans")
    }

    /**
     * Pops the current screen first, so the reading-plan command opens from the screen beneath it.
     */
    override fun navigateToReading(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int) {
        val navigator: ScreenNavigator = ScreenNavigator.get(context)!!
        navigator.goBack()
        val command = ReadingPlanAppCommand(
            screen = ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS.name,
            readingPlanId = readingPlanId,
            readingPlanTitle = readingPlanTitle,
            sessionIndex = sessionIndex
        )
        command.execute()
    }

    override fun navigateToReadingPlanOverview(readingPlanId: String, readingPlanTitle: String) {
        val navigator: ScreenNavigator = ScreenNavigator.get(context)!!
        navigator.goBack()
        val command = ReadingPlanAppCommand(
            screen = ReadingPlanScreenType.READING_PLAN_DOCUMENT.name,
            readingPlanId = readingPlanId,
            readingPlanTitle = readingPlanTitle,
        )
        command.execute()
    }

    override fun navigateToReadLater() {
        val navigator = ScreenNavigator.get(context)
        if (navigator != null) {
            // The read-later screen is kept out of history and returns a result. A
            // LibraryScreen.Tab switches the parent library tab after one back step. A String goes
            // back twice and then updates the open worksheet section with that value.
            navigator.buildNavigation(ReadLaterScreen()).excludeFromHistory()
                .forResult { result: Any ->
                    navigator.goBack()
                    if (result is LibraryScreen.Tab) {
                        (parentFragment as LibraryMainFragment).setCurrentTab(result)
                    } else if (result is String) {
                        navigator.goBack()
                        WorkspaceManager.updateOpenWorksheetSection(result)
                    }
                }.go()
        }
    }

    override fun navigatePlanOverview(readingPlanId: String, readingPlanTitle: String) {
        val navigator = ScreenNavigator.get(context)!!
        navigator.goBack()
        val command = ReadingPlanAppCommand(
            screen = ReadingPlanScreenType.READING_PLAN_DOCUMENT.name,
            readingPlanId = readingPlanId,
            readingPlanTitle = readingPlanTitle
        )
        command.execute()
    }

    /**
     * Hides the whole swipe layout, including the list, and shows the fixed error view. The text
     * of msg is not displayed.
     */
    override fun showError(msg: String) {
        errorText.visibility = TextView.VISIBLE
        swipeRefresh.visibility = SwipeRefreshLayout.GONE
    }

    fun updateReadingPlans(showLoading: Boolean) {
        // Stops the pull-to-refresh spinner right away. Any loading indicator afterwards comes
        // from progressBarVisible.
        swipeRefresh.isRefreshing = false
        presenter.loadReadingPlans(showLoading)
    }

    override fun deletedReadingPlan(readingPlanId: String) {
        expandableListAdapter.removeReadingPlan(readingPlanId)
    }

    override fun showNewReadingPlanDialog(resource: IResourceInfo?, template: ReadingPlanTemplate?) {
        // A null resource or template passes a null id, so the dialog opens without a preselected
        // resource or template.
        val fragment: NewReadingPlanFragment = NewReadingPlanFragment.Companion.newInstance(
            analyticsCategory = "Reading Tool",
            resourceId = resource?.resourceId,
            templateId = template?.templateId
        )
        // Creation calls back into readingPlanCreated, which opens the new plan's overview.
        fragment.setReadingPlanCreationHandler(this)
        fragment.show(parentFragmentManager, "NewReadingPlanCreator")
    }

    override fun sharePlan(readingPlanId: String) {
        shareReadingPlanId = readingPlanId
        val dialog = SharingFragment.newInstance()
        // Request code 0 for the sharing editor; the group-readings dialog uses 1. The sharing
        // result comes back through sharingChanged.
        dialog.setTargetFragment(this, 0)
        dialog.show(parentFragmentManager, "SharingEditor")
    }

    override fun updateToShowGroup(readingPlanId: String?) {
        // Redraws the whole list whatever plan id is given.
        expandableListAdapter.notifyDataSetChanged()
    }

    override fun sharingWithGroupFailed() {
        Toast.makeText(ApplicationUtility.getApplicationContext(), R.string.reading_plan_sharing_failed, Toast.LENGTH_SHORT).show()
    }

    override fun readingPlanCreated(readingPlanId: String, readingPlanTitle: String, resourceId: String) {
        navigatePlanOverview(readingPlanId, readingPlanTitle)
    }

    override fun sharingChanged(sharing: SharingGroup) {
        // Uses the id stored by sharePlan, since the sharing dialog returns only the group.
        presenter.sharePlanToGroup(shareReadingPlanId, sharing.groupId)
    }

    override fun createOptionsMenu(menu: Menu) {
        // Leaves the shared toolbar with no items while this screen is shown.
        menu.clear()
    }

    override fun optionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    private fun findToolbar(view: View): Toolbar {
        // Starts at the view's parent and climbs the ancestors, searching each ViewGroup's subtree
        // for R.id.toolbar. The nearest ancestor holding one wins. If the root is reached without
        // a match, it throws.
        var parent: ViewParent? = view.parent
        while (parent != null) {
            if (parent is ViewGroup) {
                val innerView = parent.findViewById<Toolbar?>(R.id.toolbar)
                if (innerView != null) {
                    return innerView
                }
            }
            parent = parent.parent
        }
        throw IllegalArgumentException("Expected view parent to contain a Toolbar")
    }

    companion object {
        fun newInstance(): ReadingPlansFragment {
            return ReadingPlansFragment()
        }
    }
}
