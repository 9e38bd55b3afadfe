package com.solvolio.workspace

import android.view.View
import com.solvolio.workspace.model.WorkspaceLayoutInfo

/**
 * Clicks on a workspace layout row and on its options button.
 */
interface IWorkspaceItemClickListener {
    fun onItemClick(adapterPosition: Int, workspaceLayoutInfo: WorkspaceLayoutInfo)

    fun onOptionsClick(view: View, workspaceLayoutInfo: WorkspaceLayoutInfo)
}
