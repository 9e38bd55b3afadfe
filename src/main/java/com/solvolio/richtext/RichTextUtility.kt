package com.solvolio.richtext

/**
 * Helpers that work on rich text XML strings.
 */
object RichTextUtility {
    private val alternateRegex = Regex("<Alternate>(?:(?!<Alternate>).)*?</Alternate>", RegexOption.DOT_MATCHES_ALL)
    private val marginRegex = Regex("\\sMargin=\"[^\"]*\"")

    /**
     * Removes Alternate elements with their content, innermost first, so that only the main text
     * is left.
     */
    fun cleanRichTextXml(richTextXml: String?): String? {
        var result = richTextXml ?: return null
        while (true) {
            val cleaned = alternateRegex.replace(result, "")
            if (cleaned == result) {
                return result
            }
            result = cleaned
        }
    }

    /**
     * Gives every run that has no foreground colour of its own the colour given as hex ARGB, e.g.
     * "ff336699".
     */
    fun wrapRichText(richTextXml: String, colorString: String): String {
        val color = RichTextSerializer.parseColor(colorString) ?: return richTextXml
        val serializer = RichTextSerializer.defaultInstance()
        val elements = serializer.readRichTextFromXml(richTextXml, null)
        for (element in elements) {
            if (element is RichTextRun && element.foregroundColor == null) {
                element.foregroundColor = color
            } else if (element is RichTextInterlinearRun) {
                element.lines.filter { it.foregroundColor == null }.forEach { it.foregroundColor = color }
            }
        }
        return serializer.writeRichTextToXml(elements)
    }

    /**
     * Drops the Margin attribute from every element.
     */
    fun removeRichTextMargin(richTextXml: String?): String? = richTextXml?.replace(marginRegex, "")

    /**
     * Whether any run holds text that is not blank.
     */
    fun hasRunText(richTextXml: String?): Boolean {
        if (richTextXml.isNullOrEmpty()) {
            return false
        }
        return RichTextSerializer.defaultInstance().readRichTextFromXml(richTextXml, null).any {
            (it is RichTextRun && !it.text.isNullOrBlank()) ||
                (it is RichTextInterlinearRun && it.lines.any { line -> !line.text.isNullOrBlank() })
        }
    }
}
