package com.solvolio.digitallibrary.visualmarkup

/** Where a border line is drawn, as the engine's flag value. */
enum class LineOptions(val value: Int) {
    Underline(1)
}
