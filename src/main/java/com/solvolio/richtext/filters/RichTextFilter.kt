package com.solvolio.richtext.filters

import com.solvolio.richtext.RichTextElement

/**
 * Turns a rich text element list into a new one; the input list is not changed.
 */
abstract class RichTextFilter {
    fun execute(richTextElementList: List<RichTextElement>): List<RichTextElement> =
        if (richTextElementList.isEmpty()) richTextElementList else executeCore(richTextElementList)

    protected abstract fun executeCore(richTextElementList: List<RichTextElement>): List<RichTextElement>
}
