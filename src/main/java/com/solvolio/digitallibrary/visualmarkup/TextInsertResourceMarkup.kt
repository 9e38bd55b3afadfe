/*
 * Builds insert markup whose engine handle is created once, when the object is constructed.
 */
package com.solvolio.digitallibrary.visualmarkup

import com.solvolio.richtext.RichTextElement

/** Inserts rich text before or after the marked range. */
class TextInsertResourceMarkup(
    contents: List<RichTextElement>,
    placement: TextInsertResourceMarkupPlacement
) : ResourceMarkup() {
    init {
        // Style and inheritance use their enums' only values, so callers choose just contents and
        // placement.
        m_nativeMarkup = NativeResourceMarkupUtility.createTextInsertMarkup(
            contents,
            placement,
            TextInsertResourceMarkupStyle.Normal,
            TextInsertResourceMarkupFormatInheritance.ResourceDefault
        )
    }
}
