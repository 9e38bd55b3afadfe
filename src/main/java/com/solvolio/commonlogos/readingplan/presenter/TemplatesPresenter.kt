/*
 * Shows the available reading-plan templates. prepareTemplates turns on the progress bar, loads
 * the templates in a coroutine using the base error handler, then shows them and hides the bar on
 * the main thread.
 */
package com.solvolio.commonlogos.readingplan.presenter

import android.content.Context
import com.solvolio.commonlogos.readingplan.viewinterface.ITemplatePlansView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TemplatesPresenter(val context: Context, val view: ITemplatePlansView) :
    PresenterBase(view) {

    fun prepareTemplates() {
        view.progressBarVisible(true)

        launch(defaultErrorHandler) {
            val templates = templatesUtil.loadAvailableTemplates()

            launch(Dispatchers.Main) {
                view.showTemplatePlans(templates)
                view.progressBarVisible(false)
            }
        }
    }

    companion object {
        /**
         * One shared instance for all presenters; TemplatesUtil keeps no fields.
         */
        private val templatesUtil = TemplatesUtil()
    }
}
