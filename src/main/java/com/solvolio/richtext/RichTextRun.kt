package com.solvolio.richtext

/**
 * A piece of text with its formatting; a null format value means "inherited".
 */
class RichTextRun @JvmOverloads constructor(var text: String? = null) : RichTextElement() {
    var fontBold: Boolean? = null
    var fontItalic: Boolean? = null
    var hasUnderline: Boolean? = null
    var fontVariant: RichTextFontVariant? = null
    /** ARGB colour. */
    var foregroundColor: Int? = null
    /** ARGB colour. */
    var backgroundColor: Int? = null
}
