/*
 * Binds a screen of three vertical prayer-list sections (today's list, private lists and group
 * lists) to three adapters that share one presenter and one click callback. initialisation must
 * run first: it looks up the views, wires each RecyclerView to its adapter and stores the
 * callback, and every load method relies on those lateinit views being set. Each load method then
 * shows or hides its section and passes the data to that section's adapter.
 */
package com.solvolio.commonlogos.prayers.view

import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.PrayerList
import com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter
import com.solvolio.workspace.WorkspaceControlService

class PrayerListsViewController(val fragment: Fragment, val presenter: PrayerListsPresenter) {
    /**
     * The lambda reads clickHandler only when a row is clicked, so the adapters can be built
     * before initialisation assigns it. A click arriving before then would hit an uninitialised
     * lateinit and throw.
     */
    private val todaysPrayerListAdapter = PrayerListsAdapter(presenter) { selectedPrayerListId -> clickHandler(selectedPrayerListId) }
    private val privatePrayerListsAdapter = PrayerListsAdapter(presenter) { selectedPrayerListId -> clickHandler(selectedPrayerListId) }
    private val groupPrayerListsAdapter = PrayerListsAdapter(presenter) { selectedPrayerListId -> clickHandler(selectedPrayerListId) }

    private lateinit var todaysPrayerList: RecyclerView
    private lateinit var privatePrayerListsTitle: TextView
    private lateinit var privatePrayerLists: RecyclerView
    private lateinit var groupPrayerListsTitle: TextView
    private lateinit var groupPrayerLists: RecyclerView

    private lateinit var clickHandler: (String) -> Unit

    fun initialisation(view: View, onClick: (String) -> Unit) {
        todaysPrayerList = view.findViewById(R.id.todays_prayer_list)
        privatePrayerListsTitle = view.findViewById(R.id.private_prayer_lists_title)
        privatePrayerLists = view.findViewById(R.id.private_prayer_lists)
        groupPrayerListsTitle = view.findViewById(R.id.group_prayer_lists_title)
        groupPrayerLists = view.findViewById(R.id.group_prayer_lists)

        // Uses the adapters' current counts, so if this controller already holds lists when the
        // view is rebuilt, those section titles reappear straight away.
        privatePrayerListsTitle.visibility = if (privatePrayerListsAdapter.itemCount > 0) View.VISIBLE else View.GONE
        groupPrayerListsTitle.visibility = if (groupPrayerListsAdapter.itemCount > 0) View.VISIBLE else View.GONE

        initialiseRecyclerView(todaysPrayerList, todaysPrayerListAdapter)
        initialiseRecyclerView(privatePrayerLists, privatePrayerListsAdapter)
        initialiseRecyclerView(groupPrayerLists, groupPrayerListsAdapter)

        clickHandler = onClick

        val scrollView = view.findViewById<NestedScrollView>(R.id.scroll_view)
        // Both predicates are fixed to true, so the listener's conditions always pass for this
        // scroll view.
        scrollView.setOnTouchListener(WorkspaceControlService.createTouchListener(fragment.requireContext(), { true }, { true }))
    }

    /**
     * True only when all three adapters hold zero items.
     */
    fun isEmpty(): Boolean {
        return todaysPrayerListAdapter.itemCount == 0 &&
                privatePrayerListsAdapter.itemCount == 0 &&
                groupPrayerListsAdapter.itemCount == 0
    }

    fun loadTodaysPrayersList(prayerList: PrayerList) {
        // Hides the whole section rather than a title. The single list is still handed to the
        // adapter even when its prayer count is 0.
        todaysPrayerList.visibility = if (prayerList.prayersCount > 0) View.VISIBLE else View.GONE
        todaysPrayerListAdapter.setPrayerLists(listOf(prayerList))
    }

    fun loadPrivatePrayerLists(prayerLists: List<PrayerList>) {
        privatePrayerListsTitle.visibility = if (prayerLists.isNotEmpty()) View.VISIBLE else View.GONE
        privatePrayerListsAdapter.setPrayerLists(prayerLists)
    }

    fun loadGroupPrayerLists(prayerLists: List<PrayerList>) {
        groupPrayerListsTitle.visibility = if (prayerLists.isNotEmpty()) View.VISIBLE else View.GONE
        groupPrayerListsAdapter.setPrayerLists(prayerLists)
    }

    private fun initialiseRecyclerView(prayerLists: RecyclerView, prayerListsAdapter: PrayerListsAdapter) {
        prayerLists.layoutManager = LinearLayoutManager(prayerLists.context)
        // The divider takes its orientation from the layout manager just set, which is vertical by
        // default, so rows are separated horizontally.
        prayerLists.addItemDecoration(DividerItemDecoration(prayerLists.context, (prayerLists.layoutManager as LinearLayoutManager).orientation))

        prayerLists.adapter = prayerListsAdapter
    }
}
