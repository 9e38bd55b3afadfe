/*
 * Loads lists of workspaces for the layouts view. Each load shows the progress bar, then reads and
 * converts workspaces in a coroutine of this scope under the shared error handler. It then passes
 * the rows to the view and hides the bar on the main dispatcher.
 */
package com.solvolio.workspace

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.utility.DateUtility
import com.solvolio.workspace.model.Workspace
import com.solvolio.workspace.model.WorkspaceLayoutInfo
import com.solvolio.workspace.model.WorkspaceLayoutsManager
import com.solvolio.workspace.model.WorkspaceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WorkspaceLayoutsPresenter(val view: IWorkspaceLayoutsView): CoroutineScopeBase() {
    fun loadSaved() {
        view.progressBarVisible(true)

        launch(defaultErrorHandler) {
            val workspace = WorkspaceLayoutsManager.savedLayouts()

            val layoutInfos = convertToWorkspaceLayoutInfo(workspace)

            // View updates are posted to the main dispatcher, and as a child launch this is
            // cancelled along with the scope.
            launch(Dispatchers.Main) {
                view.loadLayouts(layoutInfos)
                view.progressBarVisible(false)
            }
        }
    }

    fun loadRecent() {
        view.progressBarVisible(true)

        launch(defaultErrorHandler) {
            //Most recently accessed first, excluding the currently opened workspace
            val recentlyClosedLayouts = WorkspaceManager.savedWorkspaces().sortedByDescending {
                // Sorts newest lastAccessed first after parsing, so a workspace accessed at 10:05
                // comes before one accessed at 09:30.
                DateUtility.parseIso8601(it.lastAccessed)
            }.filter {
                it.id != WorkspaceManager.currentWorkspace.id
            }

            val layoutInfos = convertToWorkspaceLayoutInfo(recentlyClosedLayouts)

            launch(Dispatchers.Main) {
                view.loadLayouts(layoutInfos)
                view.progressBarVisible(false)
            }
        }
    }

    fun convertToWorkspaceLayoutInfo(workspaces: List<Workspace>): List<WorkspaceLayoutInfo> {
        return workspaces.map {
            // numberOfTabs is the worksheet count, so a workspace with three worksheets yields a
            // row with 3 tabs.
            WorkspaceLayoutInfo(it.id, it.title, it.worksheets.size)
        }
    }

}
