package com.solvolio.utility

/**
 * Lets a caller cancel long-running work; the work polls [isCancelled] and stops early.
 */
interface WorkState {
    val isCancelled: Boolean

    fun cancel()

    companion object {
        /**
         * A shared state for work that is never cancelled; [cancel] does nothing on it.
         */
        @JvmField
        val NONE: WorkState = object : WorkState {
            override val isCancelled: Boolean
                get() = false

            override fun cancel() {
            }
        }
    }
}
