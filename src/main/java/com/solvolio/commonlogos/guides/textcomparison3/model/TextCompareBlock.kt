package com.solvolio.commonlogos.guides.textcomparison3.model

import com.solvolio.datatypes.IDataTypeReference

import java.util.Locale

/**
 * Represents an item which is used for "Diff" comparison.
 */
data class TextCompareBlock(
    val text: String,
    val comparison: Comparison<CompareRun>?,
    val reference: IDataTypeReference,
    val language: Locale? = null,
    val percentDifference: Double? = null)
