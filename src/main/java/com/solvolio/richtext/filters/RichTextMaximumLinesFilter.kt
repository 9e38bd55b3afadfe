/*
 * Cuts a rich-text element list after a given number of paragraphs, optionally inserting an
 * ellipsis run. It keeps the end elements needed to close containers opened before the cut. While
 * within the limit, a counter goes up on start elements and down on end elements. Past the limit,
 * only end elements are kept, and only while that counter is positive.
 */
package com.solvolio.richtext.filters

import com.solvolio.richtext.RichTextElement
import com.solvolio.richtext.RichTextParagraph
import com.solvolio.richtext.RichTextRun

class RichTextMaximumLinesFilter(private val maximumLinesCount: Int,
                                 private val appendEllipsis: Boolean = true) : RichTextFilter() {
    protected override fun executeCore(richTextElementList: List<RichTextElement>): List<RichTextElement> {
        var lineCount = 0
        var ellipsisInserted = false
        var trailingContainerElements = 0

        val resultBuilder = ArrayList<RichTextElement>(0)
        for (richTextElement in richTextElementList) {
            if (richTextElement is RichTextParagraph) {
                // The count rises before the limit check, so with a limit of 2 the third
                // RichTextParagraph is itself dropped, along with everything after it except
                // closing end elements.
                lineCount++
            }

            if (lineCount > maximumLinesCount) {
                if (!ellipsisInserted && appendEllipsis) {
                    // The ellipsis goes before the last kept element, or at index 0 if nothing is
                    // kept. For example, with [Paragraph, Run, End] kept it lands at index 2, just
                    // before End.
                    resultBuilder.add((resultBuilder.size - 1).coerceAtLeast(0), ELLIPSIS_RUN)
                    ellipsisInserted = true
                }

                if (richTextElement.isEnd() && trailingContainerElements > 0) {
                    --trailingContainerElements
                    resultBuilder.add(richTextElement)
                }
            } else {
                if (richTextElement.isStart()) {
                    ++trailingContainerElements
                } else if (richTextElement.isEnd()) {
                    --trailingContainerElements
                }

                resultBuilder.add(richTextElement)
            }
        }

        return resultBuilder
    }

    companion object {
        val ELLIPSIS_RUN: RichTextRun = RichTextRun(Character.toString('\u2026'))
    }
}
