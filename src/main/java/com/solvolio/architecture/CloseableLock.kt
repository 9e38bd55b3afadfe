package com.solvolio.architecture

import java.io.Closeable
import java.util.concurrent.locks.Lock

/**
 * A held lock that close releases, once, so it can be used in try-with-resources or use blocks.
 */
class CloseableLock(private val lock: Lock) : Closeable {
    private var closed = false

    override fun close() {
        if (!closed) {
            closed = true
            lock.unlock()
        }
    }
}
