/*
 * A reading-plan pane that shows a resource. It supplies its back history and its header and
 * footer options, and it is told when a navigation request is ready.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.solvolio.commonlogos.HeaderFooterOptions
import com.solvolio.commonlogos.ReadingPanelBackHistoryManager
import com.solvolio.commonlogos.resourcedisplay.NavigateResourcePanelArguments

interface IReadingPlanResourceView {
    fun getPanelHistoryManager(): ReadingPanelBackHistoryManager

    fun getResourceHeaderFooterOptionsForPane(): HeaderFooterOptions

    fun onRequestReady(args: NavigateResourcePanelArguments)

    fun updateHistory()
}
