package com.solvolio.commonlogos.guides.textcomparison3.model

/**
 * Represents a full "Comparison" between two or more strings.
 */
data class Comparison<T>(
    val seqContent: List<T>,
    val totalWords: Int,
    val totalDifferences: Int)
