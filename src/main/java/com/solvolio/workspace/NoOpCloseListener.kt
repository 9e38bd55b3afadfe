/*
 * A callback that takes two strings, ignores both and does nothing.
 */
package com.solvolio.workspace

val NoOpCloseListener = { _: String, _: String -> }
