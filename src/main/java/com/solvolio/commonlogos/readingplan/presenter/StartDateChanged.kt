/*
 * Reacts to a new start date by launching two independent coroutines, but only when the previous
 * model holds both resource info and a plan template.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.commonlogos.readingplan.model.NewReadingPlanViewModel
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StartDateChanged(
    private val presenter: NewReadingPlanPresenter,
    private val prevModel: NewReadingPlanViewModel,
    private val newStartDate: Date
) {

    /**
     * The function extends CoroutineScope, so both launches belong to the caller's scope and are
     * cancelled with it.
     */
    fun CoroutineScope.execute() {

        val resourceInfo = prevModel.resourceInfo
        val planTemplate = prevModel.planTemplate
        if (resourceInfo != null && planTemplate != null) {

            // The two launches have no ordering between them, so either may finish first.
            this@execute.launch { updatePlanStartDate() }
            this@execute.launch { updateSessionsStartDate() }
        }
    }

    private suspend fun updatePlanStartDate() {
    }

    private suspend fun updateSessionsStartDate() {
    }
}
