package com.solvolio.notes.viewinterface

import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle

/**
 * A highlight style row of the highlight style picker.
 */
interface IHighlightStyleChildItemView {
    fun setMarkup(item: VisualMarkupNamedStyle, colorResource: Int)
}
