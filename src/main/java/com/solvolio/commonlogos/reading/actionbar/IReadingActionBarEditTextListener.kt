package com.solvolio.commonlogos.reading.actionbar

import androidx.appcompat.widget.SearchView

/**
 * How a pane takes the text typed into the action bar's omnibox.
 */
interface IReadingActionBarEditTextListener {
    val onQueryTextListener: SearchView.OnQueryTextListener
    val prepopulatedText: String
    val hintText: String
    val imeOptions: Int

    fun allowEditingText(): Boolean
}
