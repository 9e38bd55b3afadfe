/*
 * Immutable pair of a string value and its integer count.
 */
package com.solvolio.digitallibrary

data class ValueCount(val value: String, val count: Int)
