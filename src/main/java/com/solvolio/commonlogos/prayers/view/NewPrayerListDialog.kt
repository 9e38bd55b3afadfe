/*
 * Asks for a title and creates a new prayer list from it. The dialog builds a PrayerListsPresenter
 * around its parent fragment, enables OK only while the typed title is not blank, and sends the
 * title to addPrayerList when OK is clicked. Creation, validation and the slide animation are all
 * set up in onCreateDialog and onActivityCreated.
 */
package com.solvolio.commonlogos.prayers.view

import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.ifChanges
import com.solvolio.commonlogos.prayers.presenter.PrayerListsPresenter
import com.solvolio.commonlogos.prayers.viewinterface.IPrayerListsView

class NewPrayerListDialog : AppCompatDialogFragment() {

    private lateinit var presenter: PrayerListsPresenter
    private lateinit var titleView: EditText
    private lateinit var okButton: Button

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val view = parentFragment as IPrayerListsView
        // The presenter is rebuilt each time the dialog is created. The parent fragment must
        // implement IPrayerListsView, or the cast throws.
        presenter = PrayerListsPresenter(view)

        // OK sends the text exactly as typed, with no trimming here; blank titles are kept out
        // only by the disabled button.
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(R.string.prayers_new_prayer_list_title)
            .setCancelable(true)
            .setPositiveButton(R.string.add) { _, _ ->
                presenter.addPrayerList(titleView.text.toString())
                dialog?.dismiss()
            }
            .setNegativeButton(R.string.cancel) { _, _ -> dialog?.dismiss() }

        val inflater = requireActivity()
            .layoutInflater
            .inflate(R.layout.prayers2_new_prayer_list, null)

        titleView = inflater.findViewById(R.id.prayer_list_title)

        builder.setView(inflater)

        val dialog = builder.create()

        // The OK button is only available after the dialog is shown, so the button setup waits for
        // this listener.
        dialog.setOnShowListener {

            okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE).also {
                it.isEnabled = false
            }

            titleView.ifChanges {
                // This runs on every edit: for example, "  " keeps OK disabled and "A" enables it.
                okButton.isEnabled = it.isNotBlank()
            }
        }

        return dialog
    }

    companion object {
        /**
         * Needs no arguments, because the presenter's view comes from the parent fragment.
         */
        fun newInstance(): NewPrayerListDialog {
            return NewPrayerListDialog()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
    }
}
