package com.solvolio.commonlogos.resourcedisplay

import android.content.Context
import com.solvolio.commonlogos.HeaderFooterOptions
import com.solvolio.digitallibrary.ResourcePosition

/**
 * The resource panel as the inline search presenter sees it.
 */
interface IInlineSearchView {
    val context: Context

    /** The place the reader is at, or null before a resource is shown. */
    val currentPosition: ResourcePosition?

    val headerFooterOptions: HeaderFooterOptions?

    fun onShowPanelWorkIndicator(showWorking: Boolean, delayWorkingIndicator: Boolean)

    /** Shows the inline search bar with its hit count, then goes to the first hit. */
    fun showInlineSearch(totalHits: String, contextualizationKind: String, referenceRangeTitle: String?, navigationArguments: NavigateResourcePanelArguments)

    fun showInlineSearchErrorNotification()

    fun setSubtitle(subtitle: String)

    /** Hides the inline search bar and goes to the given place without the search. */
    fun clearInlineSearch(navigationArguments: NavigateResourcePanelArguments)
}
