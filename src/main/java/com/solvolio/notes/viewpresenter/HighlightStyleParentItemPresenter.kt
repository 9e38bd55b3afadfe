package com.solvolio.notes.viewpresenter

import android.content.Context
import com.solvolio.commonlogos.R
import com.solvolio.notes.viewinterface.IHighlightStyleParentItemView

/**
 * Shows a palette's title in a palette header row; a palette without a title is shown as untitled.
 */
class HighlightStyleParentItemPresenter(val view: IHighlightStyleParentItemView, val context: Context) {
    fun loadPaletteTitle(title: String) {
        view.setTitle(if (title.isBlank()) context.getString(R.string.highlight_palette_untitled) else title)
    }
}
