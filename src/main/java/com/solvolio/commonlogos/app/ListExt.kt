/*
 * Prepends one element, or returns empty for an empty list.
 */
package com.solvolio.commonlogos.app

fun <T> List<T>.prependIfNotEmpty(other: T): List<T> {
    return if (this.isEmpty()) emptyList() else listOf(other) + this
}
