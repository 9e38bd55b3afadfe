/*
 * Callback that always returns false when invoked as a () -> Boolean.
 */
package com.solvolio.notes.view

internal object ReturnsFalse : () -> Boolean {
    override fun invoke(): Boolean = false
}
