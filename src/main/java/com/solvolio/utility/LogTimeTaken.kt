package com.solvolio.utility

/**
 * Runs the block and logs its duration under the tag, with the time filling %s (or %1$s) of the
 * format; returns the block's result.
 */
inline fun <T> logTimeTaken(tag: String, format: String, block: () -> T): T {
    val stopwatch = LoggingStopwatch.start(tag)
    try {
        return block()
    } finally {
        stopwatch.stop(format)
    }
}
