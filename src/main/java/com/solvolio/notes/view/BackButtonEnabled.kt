/*
 * Callback that always returns true when invoked as a () -> Boolean.
 */
package com.solvolio.notes.view

internal object BackButtonEnabled : () -> Boolean {
    override fun invoke(): Boolean = true
}
