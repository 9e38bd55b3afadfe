package com.solvolio.commonlogos.reading

import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions

/**
 * How one navigation of a reading panel was started and how it is linked and recorded.
 */
data class ReadingPanelNavigationArguments(
    val navigationId: Int,
    val navigationSource: NavigationSource,
    val paneLinkOptions: PaneLinkOptions,
    val historyOptions: HistoryOptions
)
