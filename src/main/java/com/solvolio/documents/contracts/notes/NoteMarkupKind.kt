package com.solvolio.documents.contracts.notes

/**
 * How a note marks its text; fromJson reads the notes service's highlight value.
 */
enum class NoteMarkupKind(val jsonValue: String) {
    None("none"),
    Underline("underline"),
    DoubleUnderline("doubleUnderline"),
    Glow("glow"),
    Highlight("highlight"),
    Custom("custom");

    companion object {
        /**
         * A missing or unknown value marks nothing.
         */
        @JvmStatic
        fun fromJson(value: String?): NoteMarkupKind = values().firstOrNull { it.jsonValue == value } ?: None
    }
}
