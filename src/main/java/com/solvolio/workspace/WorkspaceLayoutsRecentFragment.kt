/*
 * Shows recently used workspaces as a list inside a parent modal. When the view is created it asks
 * the presenter for recent layouts. loadLayouts gives untitled rows a tab-count title and installs
 * a new adapter, or reveals the empty view when no rows come back. Tapping a row makes that
 * workspace current and closes the modal through the parent, and each row's popup hides the update
 * and rename entries.
 */
package com.solvolio.workspace

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import com.solvolio.commonlogos.R
import com.solvolio.workspace.model.WorkspaceLayoutInfo
import com.solvolio.workspace.model.WorkspaceLayoutsManager

class WorkspaceLayoutsRecentFragment : WorkspaceLayoutsBaseFragment() {
    private lateinit var emptyView: TextView

    private val optionMenuClick = object : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when(item.itemId) {
                R.id.rename_option -> {
                    renameWorkspaceLayout()
                }
                R.id.delete_option -> {
                    deleteWorkspaceLayout()
                }
            }
            // Both branches fall through to false, so the click is reported as not consumed.
            return false
        }
    }

    private val renameLayout = object : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Does nothing unless a layout is held in workspaceLayoutInfo; after renaming, the row
            // is dropped from this list rather than redrawn.
            workspaceLayoutInfo?.let { toUpdate ->
                val newName = renameWorkspaceLayoutEditText.text.toString()
                WorkspaceLayoutsManager.renameLayout(toUpdate.id, newName)

                val index = adapter.getItemPosition(toUpdate.id)
                // getItemPosition yields -1 when the id is not in the adapter, so removal is
                // skipped in that case.
                if(index != -1) {
                    adapter.removeItem(index)
                    adapter.notifyItemRemoved(index)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyView = view.findViewById(R.id.emptyView)
        presenter.loadRecent()
    }

    override fun onItemClick(adapterPosition: Int, workspaceLayoutInfo: WorkspaceLayoutInfo) {
        // Rows with a blank id are ignored: no workspace is switched and the modal stays open.
        if(workspaceLayoutInfo.id.isNotBlank()) {
            WorkspaceLayoutsManager.setCurrentWorkspaceFromLayout(workspaceLayoutInfo.id)
            closeModal()
        }
    }

    override fun loadLayouts(workspaceLayoutInfos: List<WorkspaceLayoutInfo>) {

        workspaceLayoutInfos.forEach { workspaceLayoutInfo ->
            if(workspaceLayoutInfo.title.isBlank()) {
                // Fills the title in place with the plural string, passing the count both to
                // choose the plural form and as its format argument; for example, 2 tabs picks the
                // plural form formatted with 2.
                workspaceLayoutInfo.title = resources.getQuantityString(R.plurals.layout_number_of_tabs, workspaceLayoutInfo.numberOfTabs, workspaceLayoutInfo.numberOfTabs)
            }
        }

        // A new adapter is built from a mutable copy only when rows exist.
        if(workspaceLayoutInfos.isNotEmpty()) {
            adapter = WorkspaceLayoutsAdapter(workspaceLayoutInfos.toMutableList(), this)
            recyclerView.adapter = adapter
        }
        else {
            emptyView.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when the parent fragment does not implement IWorkspaceLayoutParentFragment.
     */
    private fun closeModal() {
        (parentFragment as? IWorkspaceLayoutParentFragment)?.let { fragment ->
            fragment.closeModal()
        }
    }

    override fun goToPreviousScreen() {
        (parentFragment as? IWorkspaceLayoutParentFragment)?.let { fragment ->
            fragment.goToPrevious()
        }
    }

    override fun createExtrasPopup(view: View) {
        PopupMenu(view.context, view).apply {
            setOnMenuItemClickListener(optionMenuClick)
            inflate(R.menu.workspace_layout_item_menu)

            gravity = Gravity.RIGHT
            menu.findItem(R.id.update_option).isVisible = false
            menu.findItem(R.id.rename_option).isVisible = false

            show()
        }
    }

    override fun getRenameLayout() : DialogInterface.OnClickListener{
        return renameLayout
    }

    companion object {
        @JvmStatic
        fun newInstance(fragmentTitle: String): WorkspaceLayoutsRecentFragment {
            // The title travels as the FragmentTitle argument, so it is restored if the fragment
            // is recreated.
            var bundle = Bundle()
            bundle.putString("FragmentTitle", fragmentTitle)

            return WorkspaceLayoutsRecentFragment().apply {
                arguments = bundle
            }
        }
    }
}
