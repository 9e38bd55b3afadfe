/*
 * Shows a form for adding a new prayer, started with a list id, a list title and a flag for
 * whether the list may be changed. The inflated prayer layout is handed to PrayerViewController,
 * which holds the form state; the dialog reads that state back when OK is pressed and passes it to
 * AddPrayerPresenter. The presenter reports back through the IAddPrayerView callbacks, which open
 * a list picker or pass errors on to the parent fragment. OK stays disabled until the controller
 * reports the form as valid.
 */
package com.solvolio.commonlogos.prayers.view

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.PrayerList
import com.solvolio.commonlogos.prayers.model.Schedule
import com.solvolio.commonlogos.prayers.presenter.AddPrayerPresenter
import com.solvolio.commonlogos.prayers.viewinterface.IAddPrayerView
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListView

class NewPrayerDialog : AppCompatDialogFragment(), IScheduleChangeListener, IAddPrayerView {

    /**
     * Holds the form's views and state: the OK handler, the validation check and the list picker
     * all read from it or write to it.
     */
    private val prayerViewController = PrayerViewController(this)
    private lateinit var okButton: Button

    /**
     * The presenter gets this dialog as its view, so its results come back through
     * showSelectPrayerListDialog and showError.
     */
    private var presenter: AddPrayerPresenter = AddPrayerPresenter(this)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The !! throws if an argument is missing, so instances must come from newInstance, which
        // always puts both strings.
        val prayerListId = requireArguments().getString("PrayerListId")!!
        val prayerListTitle = requireArguments().getString("PrayerListTitle")!!
        val canChangeList = requireArguments().getBoolean("CanChangeList")

        // The values are read from the controller when OK is clicked, so a list chosen in the
        // picker replaces the one passed in the arguments.
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.prayers_new_prayer_title)
            .setCancelable(true)
            .setPositiveButton(R.string.add) { _, _ ->
                presenter.addPrayer(prayerViewController.getPrayerListId(), prayerViewController.getPrayerTitleText(), prayerViewController.getPrayerNotesText(), prayerViewController.getSchedule())
                dialog?.dismiss()
            }
            .setNegativeButton(R.string.cancel) { _, _ -> dialog?.dismiss() }

        val view = requireActivity().layoutInflater.inflate(R.layout.prayers2_prayer, null)

        // No toolbar for this dialog.
        val toolbar = view.findViewById<View>(R.id.prayers_toolbar)
        toolbar.visibility = View.GONE

        // Binds the controller to the inflated view before the list, the picker and change
        // monitoring are set up on it.
        prayerViewController.initialisation(view, true)

        prayerViewController.setPrayerList(prayerListId, prayerListTitle)

        // Picking another prayer list is only offered when allowed by the caller.
        if (canChangeList) {
            prayerViewController.enablePrayerListSelection { selectPrayerListRequested() }
        }

        builder.setView(view)
        val dialog = builder.create()

        // AlertDialog buttons are only available once the dialog is shown, so the OK button is set
        // up in the show listener.
        dialog.setOnShowListener {

            // OK starts disabled, so an untouched form cannot be submitted until a change makes
            // isValid return true.
            okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE).also {
                it.isEnabled = false
            }

            prayerViewController.monitorViewChanges {
                okButton.isEnabled = prayerViewController.isValid()
            }
        }

        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
    }

    /**
     * Forwards schedule edits to the controller so that getSchedule returns them when OK is
     * pressed.
     */
    override fun handleScheduleUpdates(schedule: Schedule) {
        prayerViewController.handleScheduleUpdate(schedule)
    }

    /**
     * The entry at index selected is preselected. Picking an entry updates the controller and
     * closes only this picker, leaving the new-prayer dialog open.
     */
    override fun showSelectPrayerListDialog(prayerLists: List<PrayerList>, selected: Int) {

        val items = prayerLists.map { it.title }.toTypedArray()

        val dialog = AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(items, selected) { dialog, which ->
                val prayerList = prayerLists[which]
                prayerViewController.setPrayerList(prayerList.id, prayerList.title)
                dialog.dismiss()
            }
            .create()

        dialog.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation

        dialog.show()
    }

    /**
     * The parent fragment must implement IPrayerListView, or this cast throws ClassCastException.
     */
    override fun showError() {
        (parentFragment as IPrayerListView).showError()
    }

    private fun selectPrayerListRequested() {
        presenter.selectPrayerListRequested(prayerViewController.getPrayerListId())
    }

    companion object {
        /**
         * Fills in the three arguments that onCreateDialog requires.
         */
        fun newInstance(prayerListId: String, prayerListTitle: String, canChangeList: Boolean): NewPrayerDialog {
            val dialog = NewPrayerDialog()
            dialog.arguments = Bundle().apply {
                putString("PrayerListId", prayerListId)
                putString("PrayerListTitle", prayerListTitle)
                putBoolean("CanChangeList", canChangeList)
            }
            return dialog
        }
    }
}
