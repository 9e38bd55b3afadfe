/*
 * Holds the contextualized ranges to display and whether a title is shown.
 */
package com.solvolio.digitallibrary

data class InlineSearchDisplayData(
    val contextualizedRanges: List<ContextualizedRange>,
    val showTitle: Boolean)
