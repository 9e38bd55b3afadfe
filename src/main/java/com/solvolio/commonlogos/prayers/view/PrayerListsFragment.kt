/*
 * Hosts the prayer lists screen and acts as the presenter's view. The presenter delivers today's
 * list, private lists and group lists through the IPrayerListsView methods, and each one is
 * forwarded to the view controller. Once the view exists, the controller is initialised with a
 * click handler that opens the chosen list. Lists are requested only if the controller holds none,
 * so a rebuilt view with data kept does not reload. The toolbar's new and refresh items open the
 * create dialog or reload, and refresh and changeObserver also trigger a full reload.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.DebouncedOnMenuItemClickListener
import com.solvolio.commonlogos.prayers.model.PrayerList
import com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListsView

class PrayerListsFragment : BaseFragment(), IPrayerListsView {

    /**
     * The presenter is created with the fragment when the fragment is constructed, before any view
     * exists. The controller shares the same presenter instance.
     */
    private val presenter = PrayerListsPresenter(this)
    private val prayerListsViewController = PrayerListsViewController(this, presenter)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.prayers2_prayer_lists, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The controller must be initialised before isEmpty is checked and before any presenter
        // callback arrives, since those callbacks go straight to it.
        prayerListsViewController.initialisation(view, this::showPrayerList)


        if (prayerListsViewController.isEmpty()) {
            presenter.loadPrayerLists()
        }
    }

    override fun loadTodaysPrayersList(prayerList: PrayerList) {
        prayerListsViewController.loadTodaysPrayersList(prayerList)
    }

    override fun loadPrivatePrayerLists(prayerLists: List<PrayerList>) {
        prayerListsViewController.loadPrivatePrayerLists( prayerLists)
    }

    override fun loadGroupPrayerLists(prayerLists: List<PrayerList>) {
        prayerListsViewController.loadGroupPrayerLists(prayerLists)
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        showHomeAsUp(false) {}
        toolbar.title = getString(R.string.prayers_feature_title)

        // The menu is cleared first so that repeated toolbar setup does not add the same items
        // twice.
        toolbar.menu.clear()
        MenuInflater(context).inflate(R.menu.prayers2_prayer_list_menu, toolbar.menu)

        toolbar.setOnMenuItemClickListener( DebouncedOnMenuItemClickListener {

            when (it.itemId) {
                R.id.prayers_new -> {
                    NewPrayerListDialog.newInstance().show(childFragmentManager, "NewPrayerListFragment")
                }
                R.id.refresh -> {
                    presenter.loadPrayerLists()
                }
                else -> Log.w(
                    "Prayers2PrayerListsFragment", "Unhandled menu item " + it.title)
            }
            // The listener reports every item as handled, including unrecognised ones, which are
            // only logged.
            true
        }
        )
    }

    override fun refresh() {
        presenter.loadPrayerLists()
    }

    private fun showPrayerList(prayerListId: String){
        Log.d("Prayers2PrayerListsFragment", "Prayer list clicked ${prayerListId}")
        showScreen(PrayersScreenType.PRAYER_LIST, prayerListId)
    }

    /**
     * The ids are ignored here. Any change to a list or a prayer reloads all prayer lists.
     */
    override fun changeObserver(prayerListId: String, prayerId: String?) {
        presenter.loadPrayerLists()
    }

    /**
     * The screen keeps no edits of its own, so there is nothing to save.
     */
    override fun saveChanges() = Unit

    companion object {

        /**
         * The arguments bundle is empty, because the screen needs no parameters.
         */
        fun newInstance(): PrayerListsFragment {
            val args = Bundle().apply {
            }
            return PrayerListsFragment().apply { arguments = args }
        }
    }


}
