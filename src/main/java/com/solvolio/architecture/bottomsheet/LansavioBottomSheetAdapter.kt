/*
 * Shows a fixed list of bottom-sheet items in a RecyclerView, one row per item. Each bound row
 * shows the item's title string and its optional icon, and tapping the row asks the click listener
 * to dismiss the dialog before running the item's action, if it has one.
 */
package com.solvolio.architecture.bottomsheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.LansavioBottomSheetDialogItemBinding

class LansavioBottomSheetAdapter(
    private val items: List<LansavioBottomSheetItem>,
    private val clickListener: ILansavioBottomSheetClickListener
) : RecyclerView.Adapter<LansavioBottomSheetAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LansavioBottomSheetDialogItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(val binding: LansavioBottomSheetDialogItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: LansavioBottomSheetItem) {
            binding?.itemText?.text = getString(item.itemTitle)
            // Visibility is set on every bind because holders are reused: a recycled row that
            // showed an icon must hide it again for an iconless item.
            binding?.itemImage?.visibility = if (item.itemIcon != null)
                View.VISIBLE
            else
                View.GONE
            item.itemIcon?.let { binding?.itemImage?.setImageResource(it) }
            // Dismissal is requested first, and the item's action runs after it.
            binding?.root?.setOnClickListener {
                clickListener.dismissDialog()
                item.onClickAction?.invoke()
            }
        }
    }
}
