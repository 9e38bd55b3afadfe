/*
 * Loads the groups the user has joined, keeps those that allow sharing a reading plan, sorts them
 * and passes them to the sharing view. getGroups shows the progress bar and starts a coroutine
 * guarded by the exception handler. On success it switches to the main dispatcher to hide the bar
 * and add the groups. On any failure the handler hides the bar and reports that groups could not
 * be loaded.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.readingplan.viewinterface.ISharingView
import com.solvolio.digitallibrary.web.AccountService
import com.solvolio.digitallibrary.web.SearchableRelationship
import com.solvolio.documents.contracts.accounts.Group
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SharingPresenter(val view: ISharingView) : CoroutineScopeBase() {
    /**
     * Catches any exception from the getGroups coroutine, then moves to Main before touching the
     * view.
     */
    private val handler = CoroutineExceptionHandler { _, _ ->
        launch(Dispatchers.Main) {
            view.progressBarVisible(false)
            view.unableToLoadGroups()
        }
    }

    fun getGroups() {
        view.progressBarVisible(true)

        launch(handler) {
            val accountService = AccountService()
            // The finally block closes the service whether or not the call throws; an exception
            // still reaches the handler.
            val groups = try {
                // Requests joined groups only, capped at MAX_GROUPS (100).
                accountService.getGroups(null, null, null, SearchableRelationship.joinedRelationships(),
                    null, MAX_GROUPS, null, null, null)
            } finally {
                accountService.close()
            }

            val groupsList = ArrayList<Group>()
            groups.groups.forEach {
                // Groups that do not allow sharing a reading plan are dropped.
                if (it.availableActions.shareReadingPlan) {
                    groupsList.add(it)
                }
            }

            // Pinned groups first, then by token
            groupsList.sortWith(Comparator { t, t2 ->
                if (t.isPinned == t2.isPinned) t.token.compareTo(t2.token) else if (t.isPinned) -1 else 1
            })

            launch(Dispatchers.Main) {
                view.progressBarVisible(false)
                view.addGroups(groupsList)
            }
        }
    }
}

private const val MAX_GROUPS = 100
