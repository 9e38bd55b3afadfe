/*
 * Builds a resource markup that inserts one paragraph, filled with the theme's page background
 * color, either before or after a resource's text, so that the text gets extra space at that end.
 * The paragraph and an end element form the inserted content, and the insert markup built from
 * them is stored for the base class.
 */
package com.solvolio.digitallibrary.visualmarkup

import android.util.TypedValue
import com.solvolio.richtext.RichTextElement
import com.solvolio.richtext.RichTextEndElement
import com.solvolio.richtext.RichTextFrameThickness
import com.solvolio.richtext.RichTextParagraph
import com.solvolio.sharedresourcedisplay.R
import com.solvolio.utility.android.ApplicationUtility

class PaddingMarkup(isStart: Boolean) : ResourceMarkup() {

    init {
        val contents: MutableList<RichTextElement> = ArrayList()

        val element = RichTextParagraph()

        // The start variant puts 10.0 in the second and fourth slots of the thickness, and the end
        // variant puts 20.0 there; the other slots are zero.
        element.margin = when (isStart) {
            true -> RichTextFrameThickness(0.0, 10.0, 0.0, 10.0)
            else -> RichTextFrameThickness(0.0, 20.0, 0.0, 20.0)
        }
        // With resolveRefs set to true, theme attribute references are followed, so the data field
        // holds the final value, which is then used as the color.
        val colorValue = TypedValue()
        ApplicationUtility.getApplicationContext()
            .theme
            .resolveAttribute(R.attr.pageBackgroundColor, colorValue, true)
        element.backgroundColor = colorValue.data

        contents.add(element)

        contents.add(RichTextEndElement())

        // The same flag picks the placement: a start markup goes before the text and an end markup
        // goes after it.
        m_nativeMarkup = NativeResourceMarkupUtility.createTextInsertMarkup(
            contents,
            when (isStart) {
                true -> TextInsertResourceMarkupPlacement.Before
                else -> TextInsertResourceMarkupPlacement.After
            },
            TextInsertResourceMarkupStyle.Normal,
            TextInsertResourceMarkupFormatInheritance.ResourceDefault
        )
    }
}
