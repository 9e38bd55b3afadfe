/*
 * Shows one prayer and lets the user edit it. The three ids come from the arguments that
 * newInstance sets. The presenter loads the prayer and calls back loadPrayer, which fills the view
 * controller and starts tracking changes. Edits set the inherited changed flag, and saveChanges
 * sends the current texts and schedule back to the presenter. The toolbar shows a delete item only
 * while the prayer is editable, and change notifications for this exact prayer reload it through
 * refresh.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.Prayer
import com.solvolio.commonlogos.prayers.model.Schedule
import com.solvolio.commonlogos.prayers.model.isEditable
import com.solvolio.commonlogos.prayers.presenter.PrayerPresenter
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerView
import com.solvolio.workspace.WorkspaceControlService

import kotlin.properties.Delegates

class PrayerFragment : BaseFragment(), IPrayerView, IScheduleChangeListener {
  // Rebuilds the toolbar whenever editability changes.
  private var editable: Boolean by Delegates.observable(true) {
    // Comparing old and new values skips the rebuild when loadPrayer assigns the same value again,
    // for example true to true on the first load of an editable prayer.
    _, oldValue, newValue ->
    if (newValue != oldValue) initializeToolbar(toolbar)
  }

  private val prayerViewController = PrayerViewController(this)
  private val presenter: PrayerPresenter = PrayerPresenter(this)
  private lateinit var prayerId: String
  private lateinit var prayerListId: String
  private lateinit var navigatedFromPrayerListId: String

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.prayers2_prayer, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The !! throws if a key is missing, so the fragment must be created through newInstance,
    // which puts all three keys.
    navigatedFromPrayerListId = requireArguments().getString("NavigatedFromPrayerListId")!!
    prayerListId = requireArguments().getString("PrayerListId")!!
    prayerId = requireArguments().getString("PrayerId")!!

    prayerViewController.initialisation(view, false)

    view.findViewById<ScrollView>(R.id.scroll_view).setOnTouchListener(
      WorkspaceControlService.createTouchListener(requireContext(), { true },
        { true }))

    presenter.loadPrayer(prayerId, prayerListId, navigatedFromPrayerListId)
  }

  override fun loadPrayer(prayer: Prayer, schedule: Schedule) {
    editable = prayer.isEditable()
    prayerViewController.loadPrayer(prayer, schedule)
    prayerViewController.setEditable(editable)

    // changed is reset only after the views are filled, and the watcher is attached after that, so
    // filling the fields does not count as a user edit.
    changed = false
    prayerViewController.monitorViewChanges { changed = true }
  }

  override fun saveChanges() {
    presenter.updatePrayer(prayerId,
      prayerListId,
      prayerViewController.getPrayerTitleText(),
      prayerViewController.getPrayerNotesText(),
      prayerViewController.getAnswerText(),
      prayerViewController.getSchedule())
  }

  /** @param [toolbar] [this.toolbar] */
  override fun initializeToolbar(toolbar: Toolbar) {
    showHomeAsUp(true) { goToPreviousScreen() }
    toolbar.title = getString(R.string.prayers_prayer_title)

    val menu = toolbar.menu
    menu.clear()
    MenuInflater(context).inflate(R.menu.prayers2_prayer_menu, menu)
    // Delete is hidden for prayers that are not editable.
    menu.findItem(R.id.delete).isVisible = editable
    toolbar.setOnMenuItemClickListener {
      when (it.itemId) {
        R.id.delete ->
          AlertDialog.Builder(requireContext())
            .setMessage(R.string.prayers_delete_prayer)
            .setPositiveButton(R.string.ok) { dialog, _ ->
              presenter.deletePrayer(prayerId, prayerListId)
              // Navigation follows the delete call at once and goes back to the list the user came
              // from.
              goToPreviousScreen()
              dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
        else -> {
          Log.w("PrayerFragment", "Unhandled menu item ${it.title}")
        }
      }
      // Returning true marks every click as handled, including items that fall into the else
      // branch.
      true
    }
  }

  override fun handleScheduleUpdates(schedule: Schedule) {
    // Once changed is true it stays true. Otherwise it becomes true only if the incoming schedule
    // differs from the one the controller holds, and that check happens before the controller is
    // updated.
    changed = changed || schedule != prayerViewController.getSchedule()
    prayerViewController.handleScheduleUpdate(schedule)
  }

  override fun refresh() {
    presenter.loadPrayer(prayerId, prayerListId, navigatedFromPrayerListId)
  }

  private fun goToPreviousScreen() {
    // This uses navigatedFromPrayerListId rather than prayerListId.
    showScreen(PrayersScreenType.PRAYER_LIST, navigatedFromPrayerListId)
  }

  override fun changeObserver(prayerListId: String, prayerId: String?) {
    // A reload happens only when both ids match. A null prayerId never matches, because
    // this.prayerId is a non-null String.
    if (this.prayerListId == prayerListId) {
      if (this.prayerId == prayerId) {
        refresh()
      }
    }
  }

  companion object {
    fun newInstance(prayerId: String , prayerListId: String,
      navigatedFromPrayerListId: String): PrayerFragment {
      val fragment = PrayerFragment()
      val bundle = Bundle()
      bundle.putString("NavigatedFromPrayerListId", navigatedFromPrayerListId)
      bundle.putString("PrayerListId", prayerListId)
      bundle.putString("PrayerId", prayerId)
      fragment.arguments = bundle
      return fragment
    }
  }
}
