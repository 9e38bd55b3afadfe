package com.solvolio.richtext

/**
 * Closes the most recent container element that is still open.
 */
class RichTextEndElement : RichTextElement() {
    override fun isEnd(): Boolean = true

    companion object {
        @JvmField
        val instance = RichTextEndElement()
    }
}
