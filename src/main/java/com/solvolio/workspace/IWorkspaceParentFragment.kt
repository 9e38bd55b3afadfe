package com.solvolio.workspace

/**
 * A fragment that shows a modal child fragment and can close it.
 */
interface IWorkspaceParentFragment {
    fun closeModal()
}
