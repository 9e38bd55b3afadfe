package com.solvolio.architecture

import java.util.concurrent.locks.ReentrantLock

/**
 * One re-entrant lock per resource id, held while a resource's native data is read or changed.
 */
object SinaiLock {
    private val locks = HashMap<String, ReentrantLock>()

    fun lock(resourceId: String): CloseableLock {
        val lock = synchronized(locks) { locks.getOrPut(resourceId) { ReentrantLock() } }
        lock.lock()
        return CloseableLock(lock)
    }

    /**
     * Throws IllegalStateException unless the calling thread holds the lock for resourceId.
     */
    fun verifyLocked(resourceId: String) {
        val lock = synchronized(locks) { locks[resourceId] }
        check(lock?.isHeldByCurrentThread == true) { "SinaiLock for $resourceId is not held by this thread" }
    }
}
