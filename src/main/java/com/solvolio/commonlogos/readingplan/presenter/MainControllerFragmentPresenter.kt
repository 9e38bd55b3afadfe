/*
 * Chooses which reading of a session to open and tells the view to show that reading, or to move
 * to the error screen when no reading can be picked. The choice runs in a coroutine while the
 * progress bar is shown.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.viewinterface.IMainControllerFragment

import kotlinx.coroutines.launch

class MainControllerFragmentPresenter(val view: IMainControllerFragment) : CoroutineScopeBase() {
    fun showReadingPlanResourceFragment(readingPlanId: String, sessionIndex: Int, readingIndex: Int, disableAnim: Boolean) {
        view.progressBarVisible(true)
        launch(defaultErrorHandler) {
            // A reading index of -1 means the next unread reading is picked.
            val nextReadingIndex = if (readingIndex == -1) {
                NextReadingCalculator.calculateNextReadingIndex(readingPlanId, sessionIndex)
            } else {
                readingIndex
            }
            // A null index from the calculator sends the view to the ERROR screen, still passing
            // the session index.
            if ( nextReadingIndex != null ) {
                view.showReadingPlanResourceFragment(readingPlanId, sessionIndex, nextReadingIndex, disableAnim)
            } else {
                view.goToScreen(ReadingPlanScreenType.ERROR, readingPlanId,null,false,disableAnim, sessionIndex)
            }
            // Runs after either branch, so the progress bar is hidden in both outcomes.
            view.progressBarVisible(false)
        }
    }
}
