/*
 * Immutable value holding three integers, compared and hashed by value as a data class.
 */
package com.solvolio.notestool

data class BookChapVerses(val book: Int, val chapters: Int, val maxVerse: Int)
