/*
 * Builds a bottom-sheet dialog that lists the given items under an optional header. The dialog is
 * itself the click listener handed to its adapter, so a tapped row closes this dialog through
 * dismissDialog.
 */
package com.solvolio.architecture.bottomsheet

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.solvolio.architecture.ExpandedBottomSheetDialog
import com.solvolio.commonlogos.databinding.LansavioBottomSheetDialogBinding

class LansavioBottomSheetDialog(
    context: Context,
    items: List<LansavioBottomSheetItem>,
    title: String? = null,
    headerView: View? = null
) : ExpandedBottomSheetDialog(context), ILansavioBottomSheetClickListener {

    init {
        val binding = LansavioBottomSheetDialogBinding.inflate(layoutInflater)
        // A title wins: when both a title and a header view are given, the header view is never
        // added. With neither, the title and divider keep their layout defaults.
        when {
            title != null -> {
                binding.defaultTitle.visibility = View.VISIBLE
                binding.defaultTitle.text = title
                binding.headerDivider.visibility = View.VISIBLE
            }
            headerView != null -> {
                binding.dialogLinearLayout.addView(headerView, 0)
                binding.headerDivider.visibility = View.VISIBLE
            }
        }
        setContentView(binding.root)
        binding.dialogRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.dialogRecyclerView.adapter =
            LansavioBottomSheetAdapter(items, this as ILansavioBottomSheetClickListener)
    }

    override fun dismissDialog() {
        dismiss()
    }
}
