package com.solvolio.commonlogos.guides.textcomparison3.model

import java.util.Locale

/**
 * A Compare Run represents a logical "chunk" of content used to compare texts.
 */
data class CompareRun(
    val type: CompareRunType,
    val text: String,
    val language: Locale)
