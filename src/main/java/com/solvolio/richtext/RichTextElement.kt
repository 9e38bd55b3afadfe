package com.solvolio.richtext

/**
 * One item of a flat rich text list. A container element (paragraph, link...) starts a range that
 * a later [RichTextEndElement] closes.
 */
abstract class RichTextElement {
    open fun isStart(): Boolean = false

    open fun isEnd(): Boolean = false
}
