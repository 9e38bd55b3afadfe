package com.solvolio.workspace

/**
 * Marks the manager of worksheet section snapshots.
 */
interface IWorkspaceSnapshotManager
