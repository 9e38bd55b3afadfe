/*
 * Removes one workspace entry from the given shared preferences. apply() writes asynchronously, so
 * the call returns before the change reaches disk.
 */
package com.solvolio.workspace.model

import android.content.SharedPreferences

internal fun removeWorkspacePreference(
      preferences: SharedPreferences,
      workspaceKey: String) {
   preferences
         .edit()
         .remove(workspaceKey)
         .apply()
}
