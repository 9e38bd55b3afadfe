package com.solvolio.workspace

/**
 * The workspace layouts popup, as seen by its saved and recent pages.
 */
interface IWorkspaceLayoutParentFragment {
    fun closeModal()

    fun goToPrevious()

    fun updateToolbarTitle(title: String)

    fun showRecent()
}
