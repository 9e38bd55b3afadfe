/*
 * Lets the user pick homepage sections to add, in a dialog listing CardRepository sections wrapped
 * as AddHomepageSection rows. onAttach creates the presenter before onCreateDialog builds the
 * dialog, so the Save listener can pass the adapter's selected rows to presenter.add. Save starts
 * disabled when the dialog shows, and the adapter's callback enables it for a positive value. On
 * destroy the presenter's jobs are cancelled and the caller's update listener runs, so
 * setUpdateListener must be called before then.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.HomepageAddSectionsBinding
import com.solvolio.commonlogos.homepage.addcard.model.AddHomepageSection
import com.solvolio.commonlogos.homepage.addcard.model.IAddSectionRow
import com.solvolio.commonlogos.homepage.addcard.presenter.AddSectionPresenter
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.view.cardview.setVisible

class HomepageSectionDialogFragment : AppCompatDialogFragment() {

    private lateinit var addSectionAdapter: AddSectionRecyclerViewAdapter
    /**
     * onDestroy reads this without a check, and an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var updateListener: () -> Unit
    /**
     * Assigned only in the show listener, once the dialog has created its positive button.
     */
    private lateinit var okButton: Button
    private lateinit var presenter : AddSectionPresenter

    private fun getAddSectionList(): List<AddHomepageSection> {
        return CardRepository.getSections().map { AddHomepageSection(it) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Runs on Save; Cancel only dismisses and never reaches the presenter.
        val listener = DialogInterface.OnClickListener { _, _ ->
            presenter.add(addSectionAdapter.getSelectedRows()) }

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
                .setTitle(R.string.homepage_add_section_title)
                .setCancelable(true)
                .setPositiveButton(R.string.save, listener)
                .setNegativeButton(R.string.cancel) { _, _ -> dismiss()  }

        val inflater: LayoutInflater = requireActivity().layoutInflater
        val binding = HomepageAddSectionsBinding.inflate(inflater)
        builder.setView (binding.root)

        val list= getAddSectionList()
        addSectionAdapter = setupRecyclerView(list, binding.addableSectionList)

        val dialog = builder.create()
        // Saving stays disabled until at least one section is selected
        dialog.setOnShowListener { okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            okButton.isEnabled = false
        }

        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Applies the slide animation style to the dialog's window; if the dialog or window is
        // missing, the safe calls skip it.
        dialog?.window?.attributes?.windowAnimations = R.style.SlideUpDownDialogAnimation
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = AddSectionPresenter(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
        updateListener.invoke()
    }

    private fun setupRecyclerView(addSectionList:List<IAddSectionRow>, recyclerView: RecyclerView): AddSectionRecyclerViewAdapter {

        // Save is enabled for any value above zero, e.g. 2 enables it and 0 disables it.
        val itemSelectedListener: (Int)->Unit = { okButton.isEnabled = it > 0 }
        val adapter = AddSectionRecyclerViewAdapter(addSectionList, itemSelectedListener)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        // Passes false to setVisible when the repository returned no sections.
        setVisible(addSectionList.isNotEmpty(), recyclerView)

        return adapter
    }

    fun setUpdateListener(listener: () -> Unit) {
        updateListener = listener
    }

    companion object
}
