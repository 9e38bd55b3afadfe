/*
 * Stores the id of the last used workspace in the default shared preferences. commit() writes
 * synchronously, so the calling thread blocks until the write finishes.
 */
package com.solvolio.workspace.model

import androidx.preference.PreferenceManager

import com.solvolio.utility.android.ApplicationUtility

internal fun saveLastWorkspacePreferenceCoroutine(workspaceId: String) {
   PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
         .edit()
         .putString("Mobile/Workspace/LastUsed", workspaceId)
         .commit()
}
