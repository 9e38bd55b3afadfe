/*
 * Shows one prayer list as an editable title above two lists, one for unanswered prayers and one
 * for answered prayers, and passes user actions to a PrayerListPresenter. The list id comes from
 * the arguments bundle. It is read in onCreate before the adapters are built and is then passed to
 * both adapters and to every presenter call. The presenter answers through the IPrayerListView
 * overrides. loadPrayerList fills the views, sets editability (which can rebuild the toolbar) and
 * restarts title-change tracking. Change notifications trigger a reload only for this list, or for
 * any list when this is today's prayers.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.DebouncedOnMenuItemClickListener
import com.solvolio.commonlogos.app.ifChanges
import com.solvolio.commonlogos.prayers.model.PrayerList
import com.solvolio.commonlogos.prayers.model.isAnswered
import com.solvolio.commonlogos.prayers.model.isTodaysPrayers
import com.solvolio.commonlogos.prayers.presenter.PrayerListPresenter
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListView
import com.solvolio.workspace.WorkspaceControlService
import kotlin.properties.Delegates

/**
 * Displays a window with a Prayer List to edit and a list of prayers.
 */
class PrayerListFragment : BaseFragment(), IPrayerListView {
    /**
     * Built with the fragment as its view, so presenter results come back through loadPrayerList,
     * deletePrayerRequested and showNewPrayerDialog.
     */
    private val presenter = PrayerListPresenter(this)

    private lateinit var prayerListTitleView: EditText
    private lateinit var prayForTitleView: TextView
    private lateinit var prayerListView: RecyclerView
    private lateinit var answeredTitleView: TextView
    private lateinit var answeredPrayerListView: RecyclerView

    /**
     * Set once in onCreate from the arguments written by newInstance.
     */
    private lateinit var prayerListId: String  // Current prayer list id

    private lateinit var prayerListAdapter: PrayerListAdapter
    private lateinit var answeredPrayerListAdapter: PrayerListAdapter

    // Rebuilds the toolbar whenever editability changes
    private var editable: Boolean by Delegates.observable(true) { _, oldValue, newValue ->
        if (newValue != oldValue) {
            // Runs only when the value actually flips, for example true to false when a group list
            // loads, so repeated loads with the same result do not re-inflate the menu.
            initializeToolbar(toolbar)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without the PrayerListId argument, so
        // newInstance is the expected way to create it.
        prayerListId = requireArguments().getString(PRAYER_LIST_ID_KEY)!!
        // The adapters are created here rather than with the views, so they keep their prayers
        // when the view is torn down and rebuilt.
        prayerListAdapter = PrayerListAdapter(presenter, prayerListId) { prayerId, prayerListId ->
            showPrayer(prayerId, prayerListId)
        }
        answeredPrayerListAdapter = PrayerListAdapter(presenter, prayerListId) { prayerId, prayerListId ->
            showPrayer(prayerId, prayerListId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.prayers2_prayer_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prayerListTitleView = view.findViewById(R.id.prayer_list_title)
        prayForTitleView = view.findViewById(R.id.pray_for)
        prayerListView = view.findViewById(R.id.prayer_list)
        answeredTitleView = view.findViewById(R.id.answered)
        answeredPrayerListView = view.findViewById(R.id.answered_prayer_list)
        initialiseRecyclerView(prayerListView, prayerListAdapter)
        initialiseRecyclerView(answeredPrayerListView, answeredPrayerListAdapter)
        view.findViewById<NestedScrollView>(R.id.scroll_view).setOnTouchListener(
            WorkspaceControlService.createTouchListener(requireContext(), { true }, { true }))
        // On a rebuilt view the adapters may still hold prayers, so the section headers are
        // restored from their counts without a reload.
        prayForTitleView.visibility = if (prayerListAdapter.itemCount > 0) View.VISIBLE else View.GONE
        answeredTitleView.visibility = if (answeredPrayerListAdapter.itemCount > 0) View.VISIBLE else View.GONE
        // A load starts only when both adapters are empty, which means on the first view creation
        // or when the list really has no prayers.
        if (prayerListAdapter.itemCount == 0 && answeredPrayerListAdapter.itemCount == 0) {
            presenter.loadPrayerList(prayerListId)
        }
    }

    override fun loadPrayerList(prayerList: PrayerList) {
        // Editable only when groupId is null or blank and the list is not today's prayers. For
        // example, groupId "g1" gives false, and a null groupId on an ordinary list gives true.
        editable = prayerList.groupId.isNullOrBlank() &&
                !prayerList.isTodaysPrayers()
        prayerListTitleView.isEnabled = editable
        prayerListTitleView.setText(prayerList.title)
        // isAnswered splits the prayers, so each prayer goes to exactly one of the two adapters.
        val unansweredPrayers = prayerList.prayers.filter { !it.isAnswered() }
        prayerListAdapter.setPrayers(unansweredPrayers)
        prayForTitleView.visibility = if (unansweredPrayers.isNotEmpty()) View.VISIBLE else View.GONE
        val answeredPrayers = prayerList.prayers.filter { it.isAnswered() }
        answeredPrayerListAdapter.setPrayers(answeredPrayers)
        answeredPrayerListView.visibility = if (answeredPrayers.isNotEmpty()) View.VISIBLE else View.GONE
        answeredTitleView.visibility = if (answeredPrayers.isEmpty()) View.GONE else View.VISIBLE
        // Called after setText and after editable is set, so filling in the loaded title is not
        // counted as a user edit.
        monitorViewChanges()
    }

    override fun deletePrayerRequested(prayerId: String, prayerListId: String) {
        // Deletion happens only on OK, and Cancel just closes the dialog.
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.prayers_delete_prayer)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                presenter.deletePrayer(prayerId, prayerListId)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun monitorViewChanges() {
        // Reset on every load so that edits from before the reload no longer count.
        changed = false
        prayerListTitleView.ifChanges { changed = true }
    }

    override fun saveChanges() {
        // Sends the current title text as it stands, whether or not it was edited.
        presenter.updatePrayerListTitle(prayerListId, prayerListTitleView.text.toString())
    }

    override fun refresh() {
        presenter.loadPrayerList(prayerListId)
    }

    private fun initialiseRecyclerView(prayerListRecyclerView: RecyclerView, prayerListAdapter: PrayerListAdapter) {
        prayerListRecyclerView.layoutManager = LinearLayoutManager(prayerListRecyclerView.context)
        // The divider follows the layout manager's orientation, which is vertical for the default
        // LinearLayoutManager.
        prayerListRecyclerView.addItemDecoration(
            DividerItemDecoration(
                prayerListRecyclerView.context,
                (prayerListRecyclerView.layoutManager as LinearLayoutManager).orientation
            )
        )
        prayerListRecyclerView.adapter = prayerListAdapter
    }

    private fun showPrayer(prayerId: String, prayerListId: String) {
        Log.d(TAG, "Prayer clicked $prayerId")
        // Passes the clicked prayer's own list id and this fragment's list id as separate values.
        showScreen(PrayersScreenType.PRAYER, prayerId, prayerListId, this.prayerListId)
    }

    override fun changeObserver(prayerListId: String, prayerId: String?) {
        // When this fragment shows today's prayers, every change reloads. Otherwise only changes
        // to this list do: for example, showing "A", a change to "B" returns early and a change to
        // "A" reloads.
        val myPrayerList = isTodaysPrayers()
        if (!myPrayerList && prayerListId != this.prayerListId)
            return
        refresh()
    }

    private fun goToPreviousScreen() {
        showScreen(PrayersScreenType.PRAYER_LISTS)
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        showHomeAsUp(true) { goToPreviousScreen() }
        toolbar.title = getString(R.string.prayers_prayer_list_title)
        val menu = toolbar.menu
        // Cleared first so that repeated calls from the editable observer do not stack duplicate
        // menu items.
        menu.clear()
        MenuInflater(context).inflate(R.menu.prayers2_prayer_list_menu, menu)
        // Each click goes through the debounced wrapper. Every item returns true, including
        // unhandled ones, which are only logged.
        toolbar.setOnMenuItemClickListener(DebouncedOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.refresh -> {
                    refresh()
                }
                R.id.prayers_new -> {
                    presenter.newPrayerRequested(prayerListId)
                }
                else -> {
                    Log.w(TAG, "Unhandled menu item ${menuItem.title}")
                }
            }
            true
        })
    }

    override fun showNewPrayerDialog(defaultPrayerListId: String, defaultPrayerListTitle: String) {
        val newPrayerDialog = NewPrayerDialog.newInstance(
            defaultPrayerListId, defaultPrayerListTitle, isTodaysPrayers()
        )
        newPrayerDialog.show(childFragmentManager, "NewPrayerFragment")
    }

    private fun isTodaysPrayers(): Boolean {
        // The fully qualified name reaches the model's top-level function, which this private
        // method of the same name would otherwise shadow.
        return com.solvolio.commonlogos.prayers.model.isTodaysPrayers(prayerListId)
    }

    companion object {
        private const val TAG = "Prayers2PrayerListFragment"
        private const val PRAYER_LIST_ID_KEY = "PrayerListId"

        /**
         * Stores the id in the arguments, which onCreate requires.
         */
        fun newInstance(prayerListId: String) = PrayerListFragment().apply {
            arguments = Bundle().apply {
                putString(PRAYER_LIST_ID_KEY, prayerListId)
            }
        }

    }
}
