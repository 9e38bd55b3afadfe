package com.solvolio.utility

import java.io.Closeable

/**
 * Base for objects that may no longer be used once closed.
 */
abstract class CloseableBase : Closeable {
    var isClosed: Boolean = false
        private set

    /**
     * Throws IllegalStateException if this object has been closed.
     */
    protected fun verifyNotClosed() {
        check(!isClosed) { javaClass.simpleName + " has been closed." }
    }

    override fun close() {
        isClosed = true
    }
}
