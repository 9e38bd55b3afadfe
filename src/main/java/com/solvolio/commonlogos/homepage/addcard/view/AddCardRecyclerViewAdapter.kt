/*
 * Shows a list of add-card rows as checkbox items and tracks which ones the user has checked. The
 * inner ViewHolder binds each row and shares the adapter's selectedRows set. A click on either the
 * checkbox or the whole row updates that set and passes its new size to selectionListener. Callers
 * read the final choice through getSelectedRows.
 */
package com.solvolio.commonlogos.homepage.addcard.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.databinding.MultiSelectDialogListItemBinding
import com.solvolio.commonlogos.homepage.addcard.model.IAddCardRow

class AddCardRecyclerViewAdapter(
    private val addCardRows: List<IAddCardRow>,
    private val selectionListener: (Int) -> Unit
) : RecyclerView.Adapter<AddCardRecyclerViewAdapter.ViewHolder>() {

    /**
     * Outlives individual bindings, so recycled holders get their checked state back from it.
     * Membership uses IAddCardRow equality, so equal rows count once.
     */
    private val selectedRows: MutableSet<IAddCardRow> = mutableSetOf()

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
        holder.bind(addCardRows[position])
    }

    override fun getItemCount(): Int = addCardRows.size

    inner class ViewHolder(
        val binding: MultiSelectDialogListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private val checkBox: CheckBox = binding.checkbox
        private val nameView: TextView = binding.text1

        fun bind(addCardRow: IAddCardRow) {
            // Checked state is always set from selectedRows, because a recycled view may still
            // show the previous row's state.
            checkBox.isChecked = selectedRows.contains(addCardRow)
            nameView.text = addCardRow.title

            checkBox.setOnClickListener {
                rowSelected(addCardRow)
            }

            binding.root.setOnClickListener {
                // The row click toggles the checkbox first, so rowSelected reads the new state. A
                // direct checkbox click has already toggled itself before its listener runs.
                checkBox.toggle()
                rowSelected(addCardRow)
            }
        }

        private fun rowSelected(row: IAddCardRow) {
            if (checkBox.isChecked) {
                selectedRows.add(row)
            } else {
                selectedRows.remove(row)
            }
            // Checking two rows and then unchecking one reports 1, 2, then 1.
            selectionListener.invoke(selectedRows.size)
        }
    }

    /**
     * Returns a copy, so later clicks do not change a list already handed out.
     */
    fun getSelectedRows(): List<IAddCardRow> {
        return selectedRows.toList()
    }
}
