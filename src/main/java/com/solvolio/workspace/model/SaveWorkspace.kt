/*
 * Saves a workspace as JSON in the default shared preferences, under a key built from its id, and
 * replaces any earlier copy. commit() blocks the calling thread until the write completes.
 */
package com.solvolio.workspace.model

import androidx.preference.PreferenceManager

import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

internal fun saveWorkspaceCoroutine(workspace: Workspace) {
   val workspaceKey = WorkspaceManager.createPreferenceKey(workspace.id)
   val json = JsonUtility.toJson(workspace)
   PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
         .edit()
         .putString(workspaceKey, json)
         .commit()
}
