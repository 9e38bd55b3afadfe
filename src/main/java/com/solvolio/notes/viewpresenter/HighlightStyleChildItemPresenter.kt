package com.solvolio.notes.viewpresenter

import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.notes.viewinterface.IHighlightStyleChildItemView

/**
 * Shows one highlight style in a highlight style row; a missing style leaves the row as it is.
 */
class HighlightStyleChildItemPresenter(val view: IHighlightStyleChildItemView) {
    fun load(style: VisualMarkupNamedStyle?, colorResource: Int) {
        if (style != null) {
            view.setMarkup(style, colorResource)
        }
    }
}
