package com.solvolio.richtext

/**
 * Text shown as stacked lines (for example an original-language word over its gloss), top line
 * first.
 */
class RichTextInterlinearRun : RichTextElement() {
    val lines: MutableList<RichTextRun> = ArrayList()
}
