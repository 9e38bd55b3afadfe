/*
 * Lists a run's vertical text placement; the serializer reads the names back case-insensitively.
 */
package com.solvolio.richtext

enum class RichTextFontVariant {
    Normal,
    Superscript,
    Subscript
}
