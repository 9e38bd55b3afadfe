package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.readingplan.viewinterface.ICommonView
import com.solvolio.utility.android.ApplicationUtility

/**
 * Base of the reading-plan presenters: a failure hides the busy indicator and shows the view's
 * error screen.
 */
open class PresenterBase(private val commonView: ICommonView) : CoroutineScopeBase() {
    override fun onError(e: Throwable) {
        commonView.progressBarVisible(false)
        commonView.showError(e.message ?: ApplicationUtility.getApplicationContext().getString(R.string.error))
    }
}
