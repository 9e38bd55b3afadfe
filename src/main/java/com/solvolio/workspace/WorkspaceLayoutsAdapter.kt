/*
 * Shows a mutable list of workspace layouts in a RecyclerView, one row per entry, and passes row
 * taps and options-icon taps to the given listener. The adapter edits the list it was given in
 * place through updateItemTitle and removeItem. Neither of those methods notifies the
 * RecyclerView, so the caller must call the matching notify method afterward, as the fragment's
 * delete does. getItemPosition maps an id back to a row index before such edits.
 */
package com.solvolio.workspace

import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.WorkspaceLayoutItemBinding
import com.solvolio.workspace.model.WorkspaceLayoutInfo

class WorkspaceLayoutsAdapter(
    private var workspaceInfos: MutableList<WorkspaceLayoutInfo>,
    private val clickListener: IWorkspaceItemClickListener,
) :
    RecyclerView.Adapter<WorkspaceLayoutsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkspaceLayoutsAdapter.ViewHolder {
        val binding = WorkspaceLayoutItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return workspaceInfos.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(workspaceInfos[position], clickListener)
    }

    /**
     * Gets the position of the given WorkspaceLayoutItem based on its id parameter.
     */
    fun getItemPosition(workspaceId: String): Int {
        // Linear scan that returns the first matching index, so with duplicate ids the earliest
        // row wins; no match falls through to -1.
        workspaceInfos.forEachIndexed { index, workspaceLayoutInfo ->
            if (workspaceLayoutInfo.id == workspaceId) {
                return index
            }
        }
        return -1
    }

    fun updateItemTitle(position: Int, newTitle: String) {
        val workspace = workspaceInfos[position]
        // Rebuilt with the same id and tab count, so only the title changes.
        val workspaceInfo = WorkspaceLayoutInfo(workspace.id, newTitle, workspace.numberOfTabs)
        workspaceInfos[position] = workspaceInfo
    }

    fun removeItem(position: Int) {
        // Later rows shift down one index.
        workspaceInfos.removeAt(position)
    }

    inner class ViewHolder(binding: WorkspaceLayoutItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val containerView: ViewGroup = binding.root
        private val categoryTitle: TextView = binding.workspaceTitle
        val categoryIcon: ImageView = binding.itemOption
        /**
         * Keeps the layout's original icon so a recycled row that showed the arrow can switch
         * back.
         */
        private val optionsIcon = categoryIcon.drawable

        fun bind(workspaceLayoutInfo: WorkspaceLayoutInfo, clickListener: IWorkspaceItemClickListener) {
            categoryTitle.text = workspaceLayoutInfo.title
            // Text styling is set on every bind, so a recycled holder always shows the same font,
            // style and 16sp size.
            categoryTitle.typeface = Typeface.DEFAULT
            categoryTitle.setTypeface(null, Typeface.NORMAL)
            categoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

            // A blank id shows an arrow with no click listener, so that row offers no options.
            if (workspaceLayoutInfo.id.isBlank()) {
                categoryIcon.setImageResource(R.drawable.arrow_right_normal)
                categoryIcon.setOnClickListener(null)
            } else {
                categoryIcon.setImageDrawable(optionsIcon)
                categoryIcon.setOnClickListener {
                    clickListener.onOptionsClick(categoryIcon, workspaceLayoutInfo)
                }
            }
            // adapterPosition is read at tap time, so it reflects removals made after binding.
            containerView.setOnClickListener { clickListener.onItemClick(adapterPosition, workspaceLayoutInfo) }
        }
    }
}
