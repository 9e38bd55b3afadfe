/*
 * Checks SinaiLock's locks by name. The holding thread can lock the same name again, another
 * thread waits until the outer lock closes, and verifyLocked throws IllegalStateException once the
 * lock is released.
 */
package com.solvolio.architecture

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class SinaiLockTest {
    @Test
    fun sameThreadReentersAndOtherThreadsWaitUntilTheLastRelease() {
        val acquired = CountDownLatch(1)
        SinaiLock.lock("res1").use {
            SinaiLock.lock("res1").use { SinaiLock.verifyLocked("res1") }
            SinaiLock.verifyLocked("res1")

            val other = thread { SinaiLock.lock("res1").use { acquired.countDown() } }
            assertFalse(acquired.await(200, TimeUnit.MILLISECONDS))
            // Closing the outer lock early lets the waiting thread in. The use block's own close
            // then runs on an already closed lock.
            it.close()
            assertTrue(acquired.await(5, TimeUnit.SECONDS))
            other.join()
        }
    }

    @Test(expected = IllegalStateException::class)
    fun verifyLockedFailsWhenNotHeld() {
        SinaiLock.lock("res2").use { }
        SinaiLock.verifyLocked("res2")
    }
}
