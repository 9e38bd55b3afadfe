/*
 * Keeps named workspace layouts in the shared preferences manager under
 * "Mobile/Layouts/Android/<id>" keys, and on first use moves older layouts from the app's default
 * local preferences into it. Reads go through savedLayouts, which also upgrades and re-saves stale
 * entries. Saving a workspace as a layout, or opening a layout as the current workspace, copies it
 * through copyWithNewIds. Copying gives every worksheet and section a fresh id and drops pending
 * worksheets.
 */
package com.solvolio.workspace.model

import android.util.Log
import androidx.preference.PreferenceManager
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.PreferencesManager
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.android.ApplicationUtility

object WorkspaceLayoutsManager {

  private val sharedPreferences: PreferencesManager =
    LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext()) as PreferencesManager

  /**
   * Runs once, when the object is first accessed, so the migration finishes before any method
   * below reads the shared store.
   */
  init {
    // Move layout from local preference to shared preference
    val localPreference = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
    val localLayouts = localPreference.all.filter { (key) ->
      key.startsWith("Mobile/Workspace/") && key != "Mobile/Workspace/LastUsed"
    }
    for (entry in localLayouts) {
      try {
        // For example "Mobile/Workspace/abc" becomes "abc", which is stored again under
        // "Mobile/Layouts/Android/abc".
        val layoutId = entry.key.replace("Mobile/Workspace/", "")
        (entry.value as? String)?.let { JsonUtility.fromJson(it, Workspace::class.java) }?.let { workspace ->
          if (workspace.title.isNotBlank()) {
            Log.i(javaClass.simpleName, "Migrating layout $layoutId from local to shared preference")
            workspace.upgradeIfNecessary()
            // Local entries are removed only after parsing, upgrading and storing succeed, so an
            // entry that fails stays local and is retried on the next start. Blank-title entries
            // are never removed.
            sharedPreferences.setPreference(createPreferenceKey(layoutId), workspace)
            localPreference.edit().remove(entry.key).apply()
          }
        }
      } catch (ex: Exception) {
        // One bad entry is only logged; the loop goes on with the rest.
        Log.e(javaClass.simpleName, "Failed to read workspace ${entry.key} from local preference", ex)
      }
    }
  }

  /**
   * Returns every stored layout, including those upgraded in place. Any exception yields an empty
   * list, so callers that use first() then throw NoSuchElementException.
   */
  fun savedLayouts(): List<Workspace> {
    Log.i(javaClass.simpleName, "Loading layouts from shared preferences")
    try {
      val layoutToSave = mutableListOf<Workspace>()
      val layouts = sharedPreferences.getPreferencesByPrefix("Mobile/Layouts/Android/", Workspace::class.java).values
      for (layout in layouts) {
        if (layout.upgradeIfNecessary()) {
          layoutToSave.add(layout)
        }
      }
      // Upgraded layouts are written back only after all of them have been checked, keyed by their
      // own ids.
      for (layout in layoutToSave) {
        Log.i(javaClass.simpleName, "Save layout ${layout.id} after upgrading")
        saveLayout(layout)
      }
      return layouts.toList()
    } catch (ex: Exception) {
      Log.e(javaClass.simpleName, "Failed to load layouts", ex)
      return emptyList()
    }
  }

  /**
   * Keeps the layout's id and its worksheet ids, and drops pending worksheets. Unlike getLayout,
   * it looks only among saved layouts, not saved workspaces.
   */
  fun renameLayout(workspaceId: String, newWorkspaceTitle: String) {
    val layout = savedLayouts().first { it.id == workspaceId }
    val newLayout = Workspace(
      workspaceId,
      newWorkspaceTitle,
      layout.selectedIndex,
      layout.worksheets.filter { !it.isPending },
      layout.lastAccessed
    )
    newLayout.setLastAccessed()
    saveLayout(newLayout)
  }

  fun saveWorkspaceAsLayout(workspace: Workspace, named: String) {
    val layout = copyWithNewIds(workspace, name = named)
    layout.setLastAccessed()
    saveLayout(layout)
  }

  fun updateLayoutFromWorkspace(id: String, workspace: Workspace) {
    val layout = getLayout(id)
    // Takes its content from the workspace with fresh ids, but keeps the existing layout's id and
    // title, so it overwrites the same key.
    val newLayout = copyWithNewIds(workspace, layout.id, layout.title)
    newLayout.setLastAccessed()
    saveLayout(newLayout)
  }

  fun setCurrentWorkspaceFromLayout(id: String) {
    val layout = getLayout(id)
    // Stamping before the copy lets the opened workspace inherit the new lastAccessed value.
    layout.setLastAccessed()
    val newWorkspace = copyWithNewIds(layout, name = "")
    WorkspaceManager.openWorkspace(newWorkspace)
  }

  fun getLayout(id: String): Workspace {
    // Throws NoSuchElementException if neither list contains the id.
    return savedLayouts().firstOrNull { it.id == id } ?: WorkspaceManager.savedWorkspaces().first { it.id == id }
  }

  private fun saveLayout(layout: Workspace) {
    val preferenceKey = createPreferenceKey(layout.id)
    sharedPreferences.setPreference(preferenceKey, layout)
  }

  fun deleteLayout(id: String) {
    val preferenceKey = createPreferenceKey(id)
    sharedPreferences.removePreference(preferenceKey)
    // A recent layout is a saved workspace (as getLayout falls back to), kept under its own key.
    WorkspaceManager.savedWorkspaces().firstOrNull { it.id == id }?.let { WorkspaceManager.deleteWorkspace(it) }
  }

  private fun copyWithNewIds(
    layout: Workspace,
    id: String = WorkspaceManager.createId(),
    name: String = layout.title
  ): Workspace {
    return Workspace(
      id,
      name,
      layout.selectedIndex,
      layout.worksheets.filter { !it.isPending }.map { worksheet ->
        Worksheet(WorkspaceManager.createId(), worksheet.splitterPosition, worksheet.sections.map {
          // linkSet is set after construction because the constructor call takes only an id and
          // settings.
          WorksheetSection(WorkspaceManager.createId(), it.settings).apply { this.linkSet = it.linkSet }
        })
      },
      layout.lastAccessed
    )
  }

  private fun createPreferenceKey(layoutId: String): String = "Mobile/Layouts/Android/$layoutId"

}
