package com.solvolio.richtext

/**
 * Starts a paragraph; the paragraph's content runs up to its matching end element.
 */
class RichTextParagraph : RichTextElement() {
    var flowDirection: String? = null
    var fontSize: Double? = null
    var language: String? = null
    var margin: RichTextFrameThickness? = null
    var textAlignment: String? = null
    /** ARGB colour. */
    var backgroundColor: Int? = null

    override fun isStart(): Boolean = true
}
