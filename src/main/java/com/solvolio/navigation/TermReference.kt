/*
 * Wraps one reference string in a value type compared by content.
 */
package com.solvolio.navigation

data class TermReference(val reference: String)
