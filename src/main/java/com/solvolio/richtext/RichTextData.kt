package com.solvolio.richtext

/**
 * A container element that carries data a reader can act on, such as a link target.
 */
abstract class RichTextData : RichTextElement() {
    var isLink: Boolean = false

    override fun isStart(): Boolean = true
}
