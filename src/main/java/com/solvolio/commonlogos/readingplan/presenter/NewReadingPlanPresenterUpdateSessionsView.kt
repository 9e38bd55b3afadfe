/*
 * Shows loaded sessions and then hides the sessions progress bar, both on the main dispatcher; a
 * null list launches nothing, so the progress bar is left unchanged.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.documents.contracts.readingplan.SessionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.updateSessionsView(
    presenter: NewReadingPlanPresenter,
    sessions: List<SessionInfo>?
) {
    if (sessions != null) {
        launch(Dispatchers.Main) {
            presenter.view.updateSessionsView(sessions)

            presenter.view.sessionsProgressBarVisible(false)
        }
    }
}
