package com.solvolio.commonlogos.resourcedisplay

import com.solvolio.commonlogos.reading.actionbar.ReadingActionBar

/**
 * The reading fragment as the panels it hosts see it: the shared action bar and its pane menu.
 */
interface IReadingFragment {
    val readingActionBar: ReadingActionBar

    fun onCreatePaneOptionsMenu(menu: PaneMenu)
}
