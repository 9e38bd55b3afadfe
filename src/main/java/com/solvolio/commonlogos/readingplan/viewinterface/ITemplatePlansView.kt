/*
 * Shows a list of template reading plans, along with the common error display.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate

interface ITemplatePlansView : ICommonView {
    fun showTemplatePlans(templatePlans: List<ReadingPlanTemplate>)
}
