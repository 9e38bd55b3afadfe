package com.solvolio.commonlogos.guides.textcomparison3.model

/**
 * How a comparison row is laid out: colours of the variant and left-out (base) runs, and whether
 * each Bible's line starts with its abbreviated title.
 */
data class CompareBlockLayoutSettings(
    val variantBackgroundColor: Int = 0x60FFD54F,
    val baseForegroundColor: Int = 0xFF9E9E9E.toInt(),
    val showResourceTitles: Boolean = true
)
