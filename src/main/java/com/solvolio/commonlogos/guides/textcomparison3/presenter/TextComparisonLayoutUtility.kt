/*
 * Turns the blocks of one comparison row into a flat list of rich-text elements. Each block opens
 * with a paragraph element and closes with the end element, and optional bold title runs and text
 * runs fall in between. Run types map to styling from the settings.
 */
package com.solvolio.commonlogos.guides.textcomparison3.presenter

import com.solvolio.commonlogos.guides.textcomparison3.model.CompareBlockLayoutSettings
import com.solvolio.commonlogos.guides.textcomparison3.model.CompareRunType
import com.solvolio.commonlogos.guides.textcomparison3.model.TextCompareBlock
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.richtext.RichTextElement
import com.solvolio.richtext.RichTextEndElement
import com.solvolio.richtext.RichTextParagraph
import com.solvolio.richtext.RichTextRun

/**
 * Lays out one comparison row: a paragraph per Bible (blocks and resource infos pair by position),
 * its abbreviated title in bold, then its text; runs that differ from the base are highlighted and
 * base text a Bible leaves out is shown greyed and italic.
 */
class TextComparisonLayoutUtility {

    fun generateRowRichTextLayout(
        blocks: List<TextCompareBlock>,
        resourceInfos: List<IResourceInfo>,
        settings: CompareBlockLayoutSettings
    ): List<RichTextElement> {
        val elements = mutableListOf<RichTextElement>()
        blocks.forEachIndexed { index, block ->
            elements.add(RichTextParagraph().also { it.language = block.language?.toLanguageTag() })

            // Blocks and resource infos pair by index; when there are fewer infos than blocks, the
            // extra blocks get no title.
            val info = resourceInfos.getOrNull(index)
            if (settings.showResourceTitles && info != null) {
                // Uses the abbreviated title when there is one, else the full title; a space
                // follows before the text.
                val title = info.abbreviatedTitle ?: info.title
                elements.add(RichTextRun("$title ").also { it.fontBold = true })
            }

            val comparison = block.comparison
            // A block without a comparison shows its plain text, unstyled.
            if (comparison == null) {
                elements.add(RichTextRun(block.text))
            } else {
                for (run in comparison.seqContent) {
                    // Empty runs are skipped so no empty styled spans are added.
                    if (run.text.isEmpty()) continue
                    val richTextRun = RichTextRun(run.text)
                    when (run.type) {
                        CompareRunType.SAME -> {}
                        CompareRunType.VARIANT -> richTextRun.backgroundColor = settings.variantBackgroundColor
                        CompareRunType.BASE -> {
                            richTextRun.foregroundColor = settings.baseForegroundColor
                            richTextRun.fontItalic = true
                        }
                    }
                    elements.add(richTextRun)
                }
            }

            // Closes the paragraph that was opened for this block.
            elements.add(RichTextEndElement.instance)
        }
        return elements
    }
}
