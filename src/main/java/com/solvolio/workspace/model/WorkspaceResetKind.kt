package com.solvolio.workspace.model

/**
 * What WorkspaceManager.resetWorkspace replaces the current workspace with.
 */
enum class WorkspaceResetKind {
    /** One worksheet on the product's default Bible. */
    BIBLE,
    /** The product's default workspace. */
    DEFAULT
}
