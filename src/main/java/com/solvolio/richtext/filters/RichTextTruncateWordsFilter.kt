/*
 * Keeps runs until a character budget is used up. The run that reaches the budget is cut at a word
 * break and can get an ellipsis, and later runs are dropped. Other elements are balanced the same
 * way as in the lines filter. While under budget, start and end elements adjust a container
 * counter. Once over budget, only end elements are kept, and only while that counter is positive.
 */
package com.solvolio.richtext.filters

import com.solvolio.richtext.RichTextElement
import com.solvolio.richtext.RichTextRun
import com.solvolio.utility.StringUtility

// Limit the number of characters in a rich text, while stopping
// at word boundary (not truncating words).
class RichTextTruncateWordsFilter(private val maximumCharacterCount: Int,
                                  private val appendEllipsis: Boolean = true) : RichTextFilter() {
    protected override fun executeCore(richTextElementList: List<RichTextElement>): List<RichTextElement> {
        var containerBalance = 0
        var currentCharacterCount = 0

        val resultBuilder = ArrayList<RichTextElement>(0)
        for (richTextElement in richTextElementList) {
            if (richTextElement is RichTextRun) {
                val text = richTextElement.text
                // A run with null text counts as zero characters.
                val runCharacterCount = if ((text == null)) 0 else text.length
                if (currentCharacterCount >= maximumCharacterCount) {
                    continue
                }

                val newCharacterCount = runCharacterCount + currentCharacterCount
                // The test uses >=, so a run that exactly fills the budget is also sent through
                // truncation and gets the ellipsis.
                if (newCharacterCount >= maximumCharacterCount) {
                    val trimmedRunText = StringUtility.truncateToLengthAtWordBreak(richTextElement.text ?: "",
                        maximumCharacterCount - currentCharacterCount)
                    val newRun = RichTextRun(trimmedRunText + (if (appendEllipsis) '\u2026' else ""))
                    resultBuilder.add(newRun)
                } else {
                    resultBuilder.add(richTextElement)
                }

                // This adds the untrimmed length, so after a cut the count is at or above the
                // budget and every later element takes the over-budget branches.
                currentCharacterCount = newCharacterCount
            } else {
                if (currentCharacterCount >= maximumCharacterCount) {
                    if (richTextElement.isEnd() && containerBalance > 0) {
                        --containerBalance
                        resultBuilder.add(richTextElement)
                    }
                } else {
                    if (richTextElement.isStart()) {
                        ++containerBalance
                    } else if (richTextElement.isEnd()) {
                        --containerBalance
                    }

                    resultBuilder.add(richTextElement)
                }
            }
        }

        return resultBuilder
    }
}
