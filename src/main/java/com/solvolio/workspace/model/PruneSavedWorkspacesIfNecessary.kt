/*
 * Deletes every saved workspace beyond the six most recently accessed, ranked newest first by
 * their parsed ISO 8601 last-access times. With six or fewer saved, drop leaves nothing to delete.
 */
package com.solvolio.workspace.model

import com.solvolio.utility.DateUtility

internal fun pruneSavedWorkspacesCoroutine() {
   val savedWorkspaces = WorkspaceManager.savedWorkspaces()

   // keeps the six most recently accessed workspaces
   val oldWorkspaces = savedWorkspaces
         .sortedByDescending { DateUtility.parseIso8601(it.lastAccessed) }
         .drop(6)
   
   for(workspace in oldWorkspaces) {
      WorkspaceManager.deleteWorkspace(workspace)
   }
}
