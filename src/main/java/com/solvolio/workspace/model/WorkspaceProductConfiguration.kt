package com.solvolio.workspace.model

/**
 * A product configuration that brings its own starting workspace.
 */
interface WorkspaceProductConfiguration {
    val defaultWorkspace: Workspace?
}
