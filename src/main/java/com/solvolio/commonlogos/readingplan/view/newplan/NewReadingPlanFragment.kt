/*
 * Runs a dialog for setting up a new reading plan: the user picks a resource, a template plan, a
 * schedule, sharing and a start date, each in its own picker, then taps the toolbar Start item.
 * Each picker reports back through a listener method here, which passes the new choice and
 * `viewModel.copy()` to `NewReadingPlanPresenter`. The presenter answers through the
 * `INewReadingPlanView` methods, which write into `viewModel` and refresh the recycler view.
 * `onAttach` builds the presenter and adapter before `onViewCreated` wires the list. Once a plan
 * is created the dialog closes and either tells a target fragment or opens the plan document.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.architecture.ToolbarMenuItem
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.library.resources.view.LibraryFragment
import com.solvolio.commonlogos.library.resources.viewinterface.IResourceSelectedListener
import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import com.solvolio.commonlogos.readingplan.model.ScheduleModel
import com.solvolio.commonlogos.readingplan.model.SharingGroup
import com.solvolio.commonlogos.readingplan.presenter.NewReadingPlanPresenter
import com.solvolio.commonlogos.readingplan.view.DialogBaseFragment
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.viewinterface.INewReadingPlanView
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanCreated
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.documents.contracts.readingplan.IReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.SessionInfo
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.DateUtility
import com.solvolio.utility.android.ApplicationUtility
import java.util.Calendar
import java.util.Date

class NewReadingPlanFragment : DialogBaseFragment(), INewReadingPlanView,
    ITemplatePlanSelectionListener, IScheduleChangeListener,
    ISharingChangeListener, IResourceSelectedListener {

    // region Public Methods

    override fun show(manager: FragmentManager, tag: String?) {
        // With no connection the dialog is never shown: a short toast appears and `super.show` is
        // skipped, so no fragment transaction happens.
        if (!ConnectivityUtility.isConnected()) {
            Toast.makeText(
                ApplicationUtility.getApplicationContext(),
                R.string.not_available_offline, Toast.LENGTH_SHORT
            ).show()
            return
        }
        super.show(manager, tag)
    }

    // endregion

    // region View methods
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.reading_plan_new_reading_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeToolbar()

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val layoutManager = recyclerView.layoutManager

        val orientation = (layoutManager as LinearLayoutManager).orientation
        dividerItemDecoration =
            HidableDividerItemDecoration(
                true,
                recyclerView.context, orientation
            )
        // The divider can be hidden; `sessionsProgressBarVisible` switches it off while the
        // progress bar is showing.
        recyclerView.addItemDecoration(dividerItemDecoration)
        // `recyclerViewAdapter` was created in `onAttach`, which runs before `onViewCreated`, so
        // the lateinit field is already set here.
        recyclerView.adapter = recyclerViewAdapter

        // If we have necessary info on how to do a preload then perform it.
        arguments?.getString("ResourceId")?.let { resourceId ->
            presenter.preload(resourceId, arguments?.getString("TemplateId"))
        }

        // Start stays disabled until `viewModel.planTemplate` is non-null, which also covers a
        // preload that has not yet answered.
        enableStartButton()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setHasOptionsMenu(true)

        // The adapter gets the same `viewModel` instance that the view methods write into, so
        // `notifyDataSetChanged` is enough to show new values.
        presenter = NewReadingPlanPresenter(context, this)
        recyclerViewAdapter = NewReadingPlanRecyclerViewAdapter(
            presenter,
            viewModel
        )
    }
    // endregion

    // region Selection and change methods
    override fun selectResource() {
        // The library picker is limited to the resource types that `ReadingPlanManager` reports as
        // able to hold a reading plan.
        val resourceTypes = ReadingPlanManager.canCreateReadingPlanForTypes()

        // Get the library fragment to allow the user to pick a resource
        val fragment = LibraryFragment
            .newLibraryInstance(true, true, resourceTypes).also {
                // The picked resource comes back through `resourceSelected` below.
                it.setResourceSelectedListener(this)
            }

        fragment.show(parentFragmentManager, "ResourcePicker")
    }

    override fun resourceSelected(resourceId: String) {
        // The presenter gets a copy, not the live model; this fragment's model changes only in
        // `updateInputControlsView` and `updateSessionsView`.
        presenter.resourceSelected(resourceId, viewModel.copy())
    }

    override fun selectTemplatePlan(resourceId: String) {
        val fragment = TemplatePlansFragment.newInstance(resourceId)
        // This fragment becomes the picker's target with request code 0; `planSelected` is its
        // `ITemplatePlanSelectionListener` entry point.
        fragment.setTargetFragment(this, 0)
        fragment.show(parentFragmentManager, "TemplatePicker")
    }

    override fun planSelected(resourceId: String, templatePlan: ReadingPlanTemplate) {
        // Only the template and a model copy are passed on; the template decides whether Start is
        // enabled.
        presenter.templatePlanSelected(templatePlan, viewModel.copy())
    }

    override fun selectSchedule() {
        // The editor opens on the current schedule; the result returns through `scheduleChanged`.
        val fragment = ScheduleFragment.newInstance(viewModel.schedule)
        fragment.setTargetFragment(this, 0)
        fragment.show(parentFragmentManager, "ScheduleEditor")
    }

    override fun scheduleChanged(schedule: ScheduleModel) {
        presenter.scheduleChanged(schedule, viewModel.copy())
    }

    override fun selectStartDate() {
        // Both the calendar pick and the Today button go through this one lambda, so the presenter
        // sees a single path for start-date changes.
        val startDateSelected: ((Date) -> Unit) = {
            presenter.startDateChanged(it, viewModel.copy())
        }

        val calendar = Calendar.getInstance()
        // The picker opens on the current start date.
        calendar.time = viewModel.startDate
        // If the fragment is detached, `context` is null and no picker is shown.
        context?.let {
            val datePickerDialog = DatePickerDialog(it, { _, year, monthOfYear, dayOfMonth ->
                val date = Calendar.getInstance()
                // Calendar months start at 0, as the picker supplies them, and the time is set to
                // local midnight. For example, day 5 of month index 2 becomes March 5 at 00:00:00.
                date.set(year, monthOfYear, dayOfMonth, 0, 0, 0)
                // `set` with six fields leaves the milliseconds from `getInstance`, so they are
                // cleared separately to get an exact midnight.
                date.set(Calendar.MILLISECOND, 0)
                startDateSelected(date.time)
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            // The neutral Today button skips the calendar and uses `DateUtility.getToday()`.
            datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.today)) { _, _ ->
                val today = DateUtility.getToday()
                startDateSelected(today)
            }
            datePickerDialog.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
            datePickerDialog.show()
        }
    }

    override fun selectSharing() {
        // The editor opens on the current sharing group; the result returns through
        // `sharingChanged`.
        val fragment = SharingFragment.newInstance(viewModel.sharing)
        fragment.setTargetFragment(this, 0)
        fragment.show(parentFragmentManager, "SharingEditor")
    }

    override fun sharingChanged(sharing: SharingGroup) {
        presenter.sharingChanged(sharing, viewModel.copy())
    }
    // endregion

    // region INewReadingPlanView methods
    override fun updateInputControlsView(
        resourceInfo: IResourceInfo?,
        templatePlan: ReadingPlanTemplate?,
        title: String?,
        scheduleModel: ScheduleModel,
        sharingGroup: SharingGroup,
        startDate: Date
    ) {
        // A title from the presenter replaces the current one only if the user has not edited it
        // and it is not blank. For example, null or "  " keeps the existing title.
        if (!viewModel.titleEditedByUser && !title.isNullOrBlank()) {
            viewModel.title = title
        }
        viewModel.resourceInfo = resourceInfo
        viewModel.planTemplate = templatePlan
        viewModel.schedule = scheduleModel
        viewModel.sharing = sharingGroup
        viewModel.startDate = startDate

        // The whole list is redrawn, and then Start is checked again because the template may have
        // changed.
        recyclerViewAdapter.notifyDataSetChanged()
        enableStartButton()
    }

    override fun updateSessionsView(sessions: List<SessionInfo>) {
        viewModel.sessionItems = sessions
        recyclerViewAdapter.notifyDataSetChanged()
    }

    override fun sessionsProgressBarVisible(visible: Boolean) {
        recyclerViewAdapter.showProgressBar(visible)
        // The divider is hidden while the progress bar is shown and comes back when it is hidden.
        dividerItemDecoration.setShow(!visible)
        recyclerViewAdapter.notifyDataSetChanged()
    }

    override fun showError(msg: String) {
        super.showError(msg)
        // After an error the spinner is removed and the session list is cleared, so no earlier
        // sessions stay on screen.
        sessionsProgressBarVisible(false)
        updateSessionsView(emptyList())
    }

    fun setReadingPlanCreationHandler(creationHandlerFragment: IReadingPlanCreated) {
        // The handler must be a `Fragment`, or the cast throws; it is stored as this dialog's
        // target with request code 1.
        setTargetFragment(creationHandlerFragment as Fragment, 1)
    }

    override fun navigateToNewReadingPlan(readingPlan: IReadingPlanDocument) {
        // The dialog is dismissed first; the result is then handed on through the target or the
        // app command.
        dismiss()

        // This is a safe cast: with no target, or a target that is not `IReadingPlanCreated`, the
        // else branch runs.
        val creationHandler = targetFragment as? IReadingPlanCreated

        if (creationHandler != null) {
            // Let the calling fragment know which reading plan was created.
            creationHandler.readingPlanCreated(readingPlan.readingPlanId, readingPlan.readingPlanTitle, readingPlan.resourceId)
        } else {
            // With no creation handler, the app navigates straight to the plan's document screen
            // by its id.
            ReadingPlanAppCommand(
                ReadingPlanScreenType.READING_PLAN_DOCUMENT.name,
                readingPlan.readingPlanId
            ).execute()
        }
    }

    override fun sharingWithGroupFailed() {
        Toast.makeText(
            ApplicationUtility.getApplicationContext(),
            R.string.reading_plan_sharing_failed, Toast.LENGTH_SHORT
        ).show()
    }
    // endregion

    // region Private fields
    private val viewModel: NewReadingPlanViewModel = NewReadingPlanViewModel()
    /**
     * Set in `onAttach`; any use before that throws `UninitializedPropertyAccessException`.
     */
    private lateinit var presenter: NewReadingPlanPresenter
    private lateinit var recyclerViewAdapter: NewReadingPlanRecyclerViewAdapter
    /**
     * Set in `onViewCreated`.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * Set in `onViewCreated` and read by `sessionsProgressBarVisible`, so that method must not run
     * before the view exists.
     */
    private lateinit var dividerItemDecoration: HidableDividerItemDecoration
    // endregion

    // region Private methods
    private fun enableStartButton() {
        toolbarManager.enableMenuItem(START_READING_PLAN_MENUITEM_ID, viewModel.planTemplate != null)
    }

    private fun startReadingPlan() {
        // Track the analytics event.
        val resourceTitle: String? = viewModel.resourceInfo?.title ?: viewModel.title
        val params: Map<String, String?> = mapOf(
            Pair("Book Title", resourceTitle),
            Pair("Schedule", if (viewModel.schedule.unscheduled) "Unscheduled" else "Scheduled")
        )

        // The event is sent before the presenter starts the plan, so it is logged even if creation
        // later fails.
        TrackerUtility.sendEventWithMap("Config", "Start a Reading Plan", params)

        // Perform the start.
        presenter.startReadingPlan(viewModel)
    }

    private fun initializeToolbar() {
        // Home-as-up closes the dialog without creating anything.
        showHomeAsUp(true) { dialog?.dismiss() }

        toolbarManager.setTitle(R.string.reading_plan_new_reading_plan)

        // Create the start button to be added to the menu.
        val start = getString(R.string.reading_plan_start)
        val startMenuItem = ToolbarMenuItem(
            START_READING_PLAN_MENUITEM_ID,
            start,
            MenuItem.SHOW_AS_ACTION_ALWAYS
        ) { -> startReadingPlan() }

        // Then assign the menu items to the toolbar.
        val menuItems = listOf(startMenuItem)
        toolbarManager.setupMenu(menuItems)
    }
    // endregion

    companion object {
        /**
         * The same id creates the menu item in `initializeToolbar` and toggles it in
         * `enableStartButton`.
         */
        private const val START_READING_PLAN_MENUITEM_ID = 200

        @JvmStatic
        @JvmOverloads
        fun newInstance(analyticsCategory: String, resourceId: String? = null, templateId: String? = null): NewReadingPlanFragment {
            // The event is sent on every call, even if `show` later refuses to open because the
            // device is offline.
            TrackerUtility.sendEvent(analyticsCategory, "Start a Reading Plan")
            return NewReadingPlanFragment().apply {
                arguments = Bundle().apply {
                    // The template id is stored only when a resource id is given, and
                    // `onViewCreated` preloads only when "ResourceId" is present. For example,
                    // `newInstance("x", null, "t")` stores no arguments.
                    resourceId?.let {
                        putString("ResourceId", resourceId)
                        templateId?.let {
                            putString("TemplateId", templateId)
                        }
                    }
                }
            }
        }
    }

}
