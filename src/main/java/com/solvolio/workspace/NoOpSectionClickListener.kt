/*
 * A section click callback that takes two strings, ignores both and does nothing.
 */
package com.solvolio.workspace

val NoOpSectionClickListener = { _: String, _: String -> }
