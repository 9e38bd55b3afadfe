package com.solvolio.richtext.filters

import com.solvolio.richtext.RichTextElement
import com.solvolio.richtext.RichTextInterlinearRun

/**
 * Replaces each interlinear run with the run of its top line; an interlinear run without lines is
 * dropped.
 */
class RichTextInterlinearTopLineFilter : RichTextFilter() {
    protected override fun executeCore(richTextElementList: List<RichTextElement>): List<RichTextElement> {
        val resultBuilder = ArrayList<RichTextElement>(richTextElementList.size)
        for (richTextElement in richTextElementList) {
            if (richTextElement is RichTextInterlinearRun) {
                richTextElement.lines.firstOrNull()?.let { resultBuilder.add(it) }
            } else {
                resultBuilder.add(richTextElement)
            }
        }
        return resultBuilder
    }
}
