package com.solvolio.documents.contracts.notes

/**
 * The indicator shown before a note's text; fromJson reads the notes service's indicator value.
 */
enum class NoteIndicatorKind(val jsonValue: String) {
    Box("box"),
    Hidden("hidden");

    companion object {
        /**
         * An unknown or missing ("null") value shows no indicator.
         */
        @JvmStatic
        fun fromJson(value: String?): NoteIndicatorKind = values().firstOrNull { it.jsonValue == value } ?: Hidden
    }
}
