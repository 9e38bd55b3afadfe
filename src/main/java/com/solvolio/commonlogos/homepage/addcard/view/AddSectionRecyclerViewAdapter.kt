/*
 * Shows section rows as checkbox items that start checked when the section is already active.
 * Clicks record which rows the user has changed. The shared selectedRows set holds only rows whose
 * checkbox differs from isActive. Each click on the checkbox or the whole row updates the set and
 * reports its size to selectionListener, so the count is the number of pending changes.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.databinding.MultiSelectDialogListItemBinding
import com.solvolio.commonlogos.homepage.addcard.model.IAddSectionRow

class AddSectionRecyclerViewAdapter(
    private val addSectionRows: List<IAddSectionRow>,
    private val selectionListener: (Int) -> Unit
) : RecyclerView.Adapter<AddSectionRecyclerViewAdapter.ViewHolder>() {

    private val selectedRows: MutableSet<IAddSectionRow> = mutableSetOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: MultiSelectDialogListItemBinding =
            MultiSelectDialogListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(addSectionRows[position])
    }

    override fun getItemCount(): Int = addSectionRows.size

    inner class ViewHolder(
        val binding: MultiSelectDialogListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private val checkBox: CheckBox = binding.checkbox
        private val nameView: TextView = binding.text1

        fun bind(addSectionRow: IAddSectionRow) {
            nameView.text = addSectionRow.title
            // For example, an active row not in the set shows checked, an active row in the set
            // shows unchecked, and an inactive row in the set shows checked.
            checkBox.isChecked = addSectionRow.isActive != selectedRows.contains(addSectionRow)

            checkBox.setOnClickListener {
                rowSelected(addSectionRow)
            }

            binding.root.setOnClickListener {
                // Toggling before rowSelected lets it compare the new checked state with isActive.
                checkBox.toggle()
                rowSelected(addSectionRow)
            }
        }

        // A row counts as selected when its checked state differs from its active state.
        private fun rowSelected(row: IAddSectionRow) {
            // Unchecking an active row adds it and reports 1. Checking it again removes it and
            // reports 0.
            if (checkBox.isChecked != row.isActive) {
                selectedRows.add(row)
            } else {
                selectedRows.remove(row)
            }
            selectionListener.invoke(selectedRows.size)
        }
    }

    /**
     * Holds rows to switch in either direction: active rows the user unchecked and inactive rows
     * the user checked.
     */
    fun getSelectedRows(): List<IAddSectionRow> {
        return selectedRows.toList()
    }
}
