package com.solvolio.richtext

/**
 * Told when a link in displayed rich text is tapped or long tapped; returns true when handled.
 */
interface OnRichTextLinkClickedListener {
    fun onLinkClicked(richTextData: RichTextData): Boolean

    fun onLinkLongClicked(richTextData: RichTextData): Boolean = false
}
