package com.solvolio.digitallibrary.utility

import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.RichText
import com.solvolio.utility.android.RichTextToPlainTextSettings

/**
 * Text of resource text ranges.
 */
object ResourceTextRangeUtility {
    /**
     * The plain text of a text range's rich text (as ResourceTextRange.getRichTextContent gives it),
     * single spaced and without superscripts or subscripts (verse numbers, note markers); null when
     * there is none or the work is cancelled.
     */
    fun loadTextRangePlainText(richTextXml: String?, state: WorkState): String? {
        if (richTextXml.isNullOrEmpty()) {
            return null
        }
        val richText = ResourceRichTextUtility.getDefaultResourceSerializer().readRichTextFromXml(richTextXml, null)
        val settings = RichTextToPlainTextSettings().apply {
            singleSpaced = true
            stripSuperscriptSubscript = true
        }
        return RichText.fromRichTextToPlainText(richText, settings, state)
    }
}
