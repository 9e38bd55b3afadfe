/*
 * Callback that receives a selected ReadingPlanTemplate together with the id of its resource.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate

interface ITemplatePlanSelectionListener {
    fun planSelected(resourceId: String, templatePlan: ReadingPlanTemplate)
}
