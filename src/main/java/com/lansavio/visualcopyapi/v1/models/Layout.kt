/*
 * Names four screen layouts, turns an integer back into one, and gives each an aspect-ratio label.
 */
package com.lansavio.visualcopyapi.v1.models

enum class Layout (val value: String){
    FULLSCREEN("Fullscreen"),
    WIDESCREEN("Widescreen"),
    SQUARE("Square"),
    OTHER("Other");

    companion object {
        // Reverse lookup map from ordinal to layout
        private val reverseValues: Map<Int, Layout> = Layout.values().associateBy { it.ordinal }

        /**
         * Keys are declaration positions, so reordering constants changes results: fromInt(2)
         * gives SQUARE, and unknown fromInt(7) gives WIDESCREEN.
         */
        fun fromInt(value: Int): Layout {
            return reverseValues[value] ?: Layout.default()
        }

        fun default(): Layout {
            return Layout.WIDESCREEN
        }

        /**
         * OTHER has no ratio, so it returns the word Other.
         */
        fun toAspectRatio(layout: Layout): String {
            return when (layout) {
                Layout.WIDESCREEN -> "16:9"
                Layout.FULLSCREEN -> "4:3"
                Layout.SQUARE -> "1:1"
                Layout.OTHER -> "Other"
            }
        }
    }
}
