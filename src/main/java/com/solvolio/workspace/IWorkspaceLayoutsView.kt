package com.solvolio.workspace

import com.solvolio.workspace.model.WorkspaceLayoutInfo

/**
 * A list of workspace layouts driven by [WorkspaceLayoutsPresenter].
 */
interface IWorkspaceLayoutsView {
    fun progressBarVisible(visible: Boolean)

    fun loadLayouts(workspaceLayoutInfos: List<WorkspaceLayoutInfo>)
}
