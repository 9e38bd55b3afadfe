/*
 * Shows one reading plan document and lets the user act on it from the toolbar. onAttach creates
 * the presenter and list adapter, and onViewCreated binds the views and reads the plan id
 * argument. It then looks up the document info and asks the presenter to load the plan, and
 * results come back through updateView or invalidReadingPlan. While the fragment is resumed, a
 * local broadcast receiver reloads the plan when its document is modified and drops its worksheet
 * sections when it is deleted. The toolbar menu is rebuilt on each updateView, so its optional
 * items follow the latest plan summary.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.base.Preconditions
import com.solvolio.architecture.RenameDocumentDialog
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.ReaderSuiteMainActivity
import com.solvolio.commonlogos.documents.AddDocumentToFavorite
import com.solvolio.commonlogos.documents.DocumentSyncChangeLog
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.readingplan.model.ReadingPlanInfo
import com.solvolio.commonlogos.readingplan.presenter.ReadingPlanPresenter
import com.solvolio.commonlogos.readingplan.view.BaseFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanMainFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanView
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.LibraryScreen

import kotlin.jvm.JvmStatic

/**
 * View fragment for the reading plan document.  Delegates work to the [ReadingPlanPresenter].
 */
class ReadingPlanFragment : BaseFragment(), IReadingPlanView {
    /**
     * Read from the fragment arguments in onViewCreated; menu actions and showCompletedSessions
     * read it, so touching it before the view exists throws.
     */
    private lateinit var readingPlanId: String

    /**
     * Created in onAttach, which runs before onViewCreated hands the adapter to the recycler view.
     */
    private lateinit var presenter: ReadingPlanPresenter
    private lateinit var recyclerViewAdapter: ReadingPlanRecyclerViewAdapter
    /**
     * Stays false until every view and the document info are set; showReadingPlan returns early
     * while it is false.
     */
    private var isInitialized = false

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var invalidReadingPlanView: TextView
    /**
     * Null until setInitialDocumentId runs, and it stays null if the document manager has no info
     * for the id.
     */
    private var documentInfo: IDocumentInfo? = null

    private val changeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only document-change broadcasts are handled; this is the same action the receiver is
            // registered for in onResume.
            if ("DocumentManager.ACTION_DOCUMENTS_CHANGED" == intent.action) {
                val log = intent.getParcelableExtra<DocumentSyncChangeLog>(
                    "DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG"
                )
                // Changes without a change log, before the document info is known, or for other
                // document kinds are ignored.
                if (log != null
                    // Even if a reading plan is open, ignore "non-reading-plan" changes, eg highlight
                    && documentInfo != null
                    && log.documentKind == ReadingPlanDocument.getDocumentKind()
                ) {
                    val documentId = documentInfo!!.documentId
                    // Deletion is checked first, so an id listed as both deleted and modified only
                    // has its worksheet sections removed.
                    if (log.deletedItemIds.contains(documentId)) {
                        CommonLogosServices.getWorkspaceManager().removeWorksheetSectionsWithDocumentId(documentId)
                    }
                    else if (log.modifiedItemIds.contains(documentId)) {
                        // Reloads through the presenter so the list shows the modified document.
                        showReadingPlan()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("ReadingPlanFragment","onCreateView")

        // The view is not attached here; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.reading_plan_reading_plan, container, false)
    }

    override fun onViewCreated(itemView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(itemView, savedInstanceState)

        toolbar = itemView.findViewById(R.id.toolbar)
        initializeToolbar()

        recyclerView = itemView.findViewById(R.id.recycler_view)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ReadingPlanFragment.context)
            // The divider orientation is copied from the layout manager, which is vertical by
            // default.
            addItemDecoration(DividerItemDecoration(context, (layoutManager as LinearLayoutManager).orientation))
            adapter = recyclerViewAdapter
        }

        // Must be bound before setInitialDocumentId below, because a missing document calls
        // invalidReadingPlan, which uses this view, the recycler view and the toolbar.
        invalidReadingPlanView = itemView.findViewById(R.id.invalid_text)

        showTabsOnScroll(recyclerView)

        // Throws if the fragment was created without the argument that newInstance sets.
        readingPlanId = requireArguments().getString(ARGUMENT_READING_PLAN_ID)!!
        TrackerUtility.sendView("/documents/readingPlan", readingPlanId)

        // setDocumentInfo triggers showReadingPlan here, but that call returns early because
        // isInitialized is still false.
        setInitialDocumentId(readingPlanId)

        isInitialized = true
        // This call does the real load; without the flag above, setInitialDocumentId would have
        // started it too, before initialization finished.
        showReadingPlan()
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so the receiver only acts while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .registerReceiver(changeReceiver, IntentFilter("DocumentManager.ACTION_DOCUMENTS_CHANGED"))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .unregisterReceiver(changeReceiver)
    }

    /**
     * Also called by setDocumentInfo when the document id changes.
     */
    fun onDocumentInfoChanged() {
        Log.d("ReadingPlanFragment","onDocumentInfoChanged")
        showReadingPlan()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter gets this fragment as its view, so its results come back through the
        // IReadingPlanView methods below.
        presenter = ReadingPlanPresenter(context, this)
        recyclerViewAdapter = ReadingPlanRecyclerViewAdapter(presenter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter work is cancelled in onDestroy.
        presenter.cancelJobs()
    }

    /**
     * Show the given reading plan information in a recycler view.
     */
    override fun updateView(readingPlanInfo: ReadingPlanInfo) {
        recyclerViewAdapter.readingPlanInfo = readingPlanInfo
        // The toolbar is rebuilt after the adapter gets the new info, because the restart and
        // adjust items read their visibility from the adapter's plan summary.
        initializeToolbar()
    }

    /**
     * Show the invalid reading plan view.
     */
    override fun invalidReadingPlan() {
        invalidReadingPlanView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        // The next initializeToolbar inflates the menu again, and that shows the delete item once
        // more.
        toolbar.menu.findItem(R.id.reading_plan_delete_plan).isVisible = false
    }

    /**
     * Implementation of [IReadingPlanView.showReadingsUsingResourceFragment].
     */
    override fun showReadingsUsingResourceFragment(readingPlanId: String, readingPlanTitle: String, sessionIndex: Int) {
        showScreen(ReadingPlanScreenType.READING_PLAN_DOCUMENT_SESSION_READINGS, readingPlanId, readingPlanTitle, sessionIndex)
    }

    /**
     * Implementation of [IReadingPlanView.showCompletedSessions].
     */
    override fun showCompletedSessions() {
        // The title is null when no document info is loaded.
        showScreen(ReadingPlanScreenType.READING_PLAN_COMPLETED_SESSIONS, readingPlanId, documentInfo?.title)
    }

    /**
     * Implementation of [IReadingPlanView.showUnownedResourceAlert].
     */
    override fun showUnownedResourceAlert() {
        AlertDialog.Builder(context).also {
            it.setTitle(R.string.reading_plan_unowned_book_popup_title)
                .setMessage(R.string.reading_plan_unowned_book_popup_message)
                .setPositiveButton(R.string.ok, null)
            it.create().show()
        }
    }

    /**
     * Implementation of [IReadingPlanView.openLansavioApp]. Opens the Lansavio mobile app.
     */
    override fun openLansavioApp() {
        (activity as ReaderSuiteMainActivity).openLansavioMobileApp()
    }

    /**
     * Shows a reading plan if ready.
     */
    private fun showReadingPlan() {
        if (!isInitialized) return
        documentInfo?.also {
            // Throws IllegalStateException if the id belongs to a document that is not a reading
            // plan.
            Preconditions.checkState(it.documentKind==ReadingPlanDocument.getDocumentKind())
            presenter.showReadingPlan(it)
        }
    }

    private fun showReadingPlanLibraryScreen() {
        // Each step is a safe call, so nothing happens if no navigator is found for the context;
        // the library screen is left out of the history.
        ScreenNavigator.get(context)
            ?.buildNavigation(LibraryScreen(LibraryScreen.Tab.READING))
            ?.excludeFromHistory()
            ?.go()
    }

    private fun initializeToolbar() {
        toolbar.also { toolbar ->
            toolbar.navigationIcon = null
            toolbar.title = getString(R.string.reading_plan)
            // Clearing before inflating keeps repeated calls from duplicating the menu items.
            val menu = toolbar.menu.apply { clear() }
            MenuInflater(context).inflate(R.menu.reading_plan_toolbar_menu, menu)

            menu.findItem(R.id.show_reading_plans).apply {
                icon.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.toolbarIconColor),
                    BlendModeCompat.MODULATE
                )
                setOnMenuItemClickListener {
                    showReadingPlanLibraryScreen()
                    return@setOnMenuItemClickListener true
                }
            }

            // One filter is shared by all the item icons listed below, so they are tinted alike.
            val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.menuItemIconTintColor),
                BlendModeCompat.MODULATE
            )
            listOf(
                R.id.reading_plan_rename_plan,
                R.id.reading_plan_restart_plan,
                R.id.reading_plan_adjust_to_today,
                R.id.reading_plan_add_to_favorites,
                R.id.reading_plan_delete_plan,
                R.id.reading_plan_view_settings
            ).forEach { menuId -> menu.findItem(menuId).icon.colorFilter = colorFilter }

            val readingPlanSummary = recyclerViewAdapter.readingPlanInfo?.readingPlanSummary
            // Before any plan info is loaded the summary is null, so both the restart and adjust
            // items are hidden.
            menu.findItem(R.id.reading_plan_restart_plan).isVisible = readingPlanSummary?.isPlanCompleted ?: false
            menu.findItem(R.id.reading_plan_adjust_to_today).isVisible = readingPlanSummary?.isPlanOverdue ?: false

            toolbar.setOnMenuItemClickListener {
                // Every branch, including unknown ids, ends by returning true, which marks the
                // click as handled.
                when (it.itemId) {
                    R.id.reading_plan_rename_plan -> renameReadingPlan()
                    R.id.reading_plan_restart_plan -> {
                        presenter.restartReadingPlan(readingPlanId)
                        // Reloads the plan so the list and the toolbar item visibility reflect the
                        // restart.
                        showReadingPlan()
                    }
                    R.id.reading_plan_adjust_to_today -> {
                        presenter.adjustToToday(readingPlanId)
                        showReadingPlan()
                    }
                    R.id.reading_plan_add_to_favorites -> addToFavorites()
                    R.id.reading_plan_delete_plan -> {
                        presenter.deletePlan(readingPlanId)
                        // After deleting, the fragment leaves for the workspace editor instead of
                        // showing the removed plan.
                        navigateToWorkspaceEditor()
                    }
                    R.id.reading_plan_view_settings -> {
                        TrackerUtility.sendEvent( "Reading Action", "Display Settings")
                        // The settings screen is asked to show only the theme settings.
                        startActivity(Intent(activity, SettingsActivity::class.java).putExtra(
                                "SettingsToDisplay", SettingsToDisplay(theme = true)))
                    }
                    else -> {}
                }
                true
            }
        }
    }

    fun setInitialDocumentId(readingPlanId: String) {
        // Throws if no document manager is available.
        val documentManager = CommonLogosServices.getDocumentManager()!!
        setDocumentInfo(documentManager.getDocumentInfo(readingPlanId))
    }

    private fun renameReadingPlan() {
        RenameDocumentDialog(context).createPopupDialog(
            getString(R.string.reading_plan_rename),
            recyclerViewAdapter.readingPlanInfo?.title ?: ""
        ) { newValue ->
            presenter.renameReadingPlan(readingPlanId, newValue)
        }
    }

    /**
     * Conditionally update [documentInfo], notifying of changes.
     */
    private fun setDocumentInfo(documentInfo: IDocumentInfo?) {
        // For example, if the field is null and info with id "A" arrives, the fragment is
        // notified; if info with id "A" arrives again, the field is replaced but no notification
        // is sent.
        var hasChanged = false
        if (documentInfo != null) {
            if (this.documentInfo == null || this.documentInfo!!.documentId != documentInfo.documentId) {
                hasChanged = true
            }
        }
        else {
            // A null lookup result marks the plan invalid and clears the field, without sending a
            // notification.
            invalidReadingPlan()
        }

        // The field is replaced even when the id is unchanged, so later reads see the newest title
        // and other info.
        this.documentInfo = documentInfo

        if (hasChanged) {
            onDocumentInfoChanged()
        }
    }

    private fun addToFavorites() {
        TrackerUtility.sendEvent("/documents", "Add Favorite")
        documentInfo?.also {
            // For example, a plan titled "Psalms" is saved as "Psalms (" followed by the
            // reading_plan string and ")".
            val title = it.title + " (" + getString(R.string.reading_plan) + ")"
            AddDocumentToFavorite.addToFavorites(context, it, title)
        }
    }

    private fun navigateToWorkspaceEditor() {
        (parentFragment as? ReadingPlanMainFragment)?.navigateToWorkspaceEditor()
    }

    companion object {
        private const val ARGUMENT_READING_PLAN_ID = "ReadingPlanId"

        @JvmStatic
        fun newInstance(readingPlanId: String) = ReadingPlanFragment().apply {
            arguments = Bundle().also { it.putString(ARGUMENT_READING_PLAN_ID, readingPlanId) }
        }
    }
}
