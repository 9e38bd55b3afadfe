/*
 * Shows the saved workspace layouts as a list headed by a "recent" entry, and lets the user apply,
 * rename, update or delete a layout. Once the view exists it asks the presenter for saved layouts.
 * loadLayouts turns that list into the adapter's rows: it sorts them by display title, puts the
 * recent row first and fills in blank titles. A tap on a row with an id applies that layout and
 * closes the modal through the parent fragment. Rename and update act on the workspaceLayoutInfo
 * field held by the base fragment.
 */
package com.solvolio.workspace

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R
import com.solvolio.workspace.model.WorkspaceLayoutInfo
import com.solvolio.workspace.model.WorkspaceLayoutsManager
import com.solvolio.workspace.model.WorkspaceManager

class WorkspaceLayoutsSavedFragment : WorkspaceLayoutsBaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(fragmentTitle: String): WorkspaceLayoutsSavedFragment {
            val arguments = Bundle()
            arguments.putString("FragmentTitle", fragmentTitle)

            val workspaceLayoutsSavedFragment = WorkspaceLayoutsSavedFragment()
            workspaceLayoutsSavedFragment.arguments = arguments
            return workspaceLayoutsSavedFragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.loadSaved()
    }

    override fun onItemClick(adapterPosition: Int, workspaceLayoutInfo: WorkspaceLayoutInfo) {
        // Only the recent row built in loadLayouts has an empty id, so a blank id means "show
        // recent" rather than "apply a layout".
        if (workspaceLayoutInfo.id.isNotBlank()) {
            WorkspaceLayoutsManager.setCurrentWorkspaceFromLayout(workspaceLayoutInfo.id)
            goToPreviousScreen()
        } else {
            // If the parent fragment does not implement IWorkspaceLayoutParentFragment, the tap
            // does nothing.
            when (val parentFragment = this.parentFragment) {
                is IWorkspaceLayoutParentFragment -> parentFragment.showRecent()
            }
        }
    }

    override fun loadLayouts(workspaceLayoutInfos: List<WorkspaceLayoutInfo>) {
        // Sorting and the inserted row go into a copy, so the caller's list keeps its order; both
        // lists still hold the same item objects.
        val savedLayouts = ArrayList<WorkspaceLayoutInfo>(workspaceLayoutInfos)
        val messageResources = resources
        if (savedLayouts.size > 1) {
            // Blank titles are sorted by the tab-count title that the loop below gives them.
            savedLayouts.sortBy {
                if (it.title.isBlank()) messageResources.getQuantityString(R.plurals.layout_number_of_tabs, it.numberOfTabs, it.numberOfTabs) else it.title
            }
        }
        // The recent row is added after sorting so it always stays at position 0, with id "" and 0
        // tabs.
        savedLayouts.add(0, WorkspaceLayoutInfo("", messageResources.getString(R.string.workspace_layout_recent), 0))

        // This loop walks the original list, but the items are the same objects as in
        // savedLayouts, so the adapter shows the new titles. For example, a blank-titled layout
        // with 3 tabs gets the plural string for 3.
        for (workspaceLayoutInfo in workspaceLayoutInfos) {
            if (workspaceLayoutInfo.title.isBlank()) {
                val numberOfTabs = workspaceLayoutInfo.numberOfTabs
                workspaceLayoutInfo.title = messageResources.getQuantityString(R.plurals.layout_number_of_tabs, numberOfTabs, numberOfTabs)
            }
        }

        // A new adapter is built on every load instead of updating the old one.
        adapter = WorkspaceLayoutsAdapter(savedLayouts, this)
        recyclerView.adapter = adapter
    }

    override fun goToPreviousScreen() {
        when (val parentFragment = this.parentFragment) {
            is IWorkspaceLayoutParentFragment -> parentFragment.closeModal()
        }
    }

    override fun getRenameLayout(): DialogInterface.OnClickListener
        = DialogInterface.OnClickListener { _, _ ->
            val workspaceLayoutInfo = workspaceLayoutInfo
            if (workspaceLayoutInfo != null) {
                val newTitle = renameWorkspaceLayoutEditText.text.toString()
                WorkspaceLayoutsManager.renameLayout(workspaceLayoutInfo.id, newTitle)
                // After the rename is stored, only the matching row is redrawn. If the id is not
                // among the adapter's rows, nothing on screen changes.
                val layoutPosition = adapter.getItemPosition(workspaceLayoutInfo.id)
                if (layoutPosition != RecyclerView.NO_POSITION) {
                    adapter.updateItemTitle(layoutPosition, newTitle)
                    adapter.notifyItemChanged(layoutPosition)
                }
            }
        }

    override fun createExtrasPopup(view: View) {
        //Create the popup menu
        val popupMenu = PopupMenu(view.context, view)
        popupMenu.setOnMenuItemClickListener(optionMenuClick)
        popupMenu.inflate(R.menu.workspace_layout_item_menu)
        popupMenu.gravity = Gravity.RIGHT
        popupMenu.show()
    }

    private val optionMenuClick = PopupMenu.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.rename_option -> renameWorkspaceLayout()
            R.id.update_option -> updateWorkspaceLayout()
            R.id.delete_option -> deleteWorkspaceLayout()
        }
        // Returning false reports the menu click as not consumed, even when one of the three
        // options handled it.
        false
    }

    /**
     * Asks for confirmation first. Only the positive button overwrites the selected layout with
     * the current workspace, and cancel just closes the dialog.
     */
    private fun updateWorkspaceLayout() {
        val messageResources = context?.resources
        val updateMessage = messageResources?.getString(R.string.workspace_layout_update_prompt)
        val alertDialog = AlertDialog.Builder(context)
        alertDialog
                .setTitle(R.string.workspace_layout_update)
                .setMessage(updateMessage)
                .setPositiveButton(R.string.update) { _, _ ->
                    val workspaceLayoutInfo = workspaceLayoutInfo
                    if (workspaceLayoutInfo != null) {
                        WorkspaceLayoutsManager.updateLayoutFromWorkspace(workspaceLayoutInfo.id, WorkspaceManager.getCurrentWorkspace())
                    }
                }
                .setNegativeButton(R.string.workspace_layout_cancel, null)
        alertDialog.create().show()
    }

}
