package com.solvolio.workspace

import androidx.appcompat.widget.Toolbar

/**
 * A fragment shown inside a [WorkspaceModalFragment], which hands it the modal's toolbar.
 */
interface IWorkspaceModalFragment {
    fun initializeToolbar(toolbar: Toolbar)
}
