/*
 * Pairs a resource text range with an optional header, sub-header, links and right-to-left flag.
 */
package com.solvolio.digitallibrary

data class ContextualizedRange(
    val textRange: LogosResourceTextRange,
    val header: String = "",
    val subHeader: String = "",
    val richTextLinks: String = "",
    val isRightToLeft: Boolean = false
)
