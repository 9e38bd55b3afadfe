package com.solvolio.utility

import android.util.Log

import com.google.common.base.Stopwatch

import java.util.concurrent.TimeUnit

class LoggingStopwatch(private val m_tag: String) {
    private val stopwatch: Stopwatch

    init {
        stopwatch = Stopwatch.createUnstarted()
    }

    /**
     * Starts the stopwatch, and returns a reference to it.
     *
     * @return a reference to this object.
     */
    fun start(): LoggingStopwatch {
        //start the stopwatch
        if (stopwatch.isRunning()) {
            stopwatch.reset()
        }
        stopwatch.start()
        return this
    }

    /**
     * Stops the stopwatch and logs the time with the format string provided.
     *
     * @param formatString Format string for time (e.g., "Time elapsed: %1$s".
     * @return Number of milliseconds that have elapsed, or -1 if the stopwatch was not running.
     */
    fun stop(formatString: String): Long {
        // Guava's stop() throws if the stopwatch is not running; in that case -1 is returned, but
        // the time is still logged.
        val ms = if (stopwatch.isRunning()) stopwatch.stop().elapsed(TimeUnit.MILLISECONDS) else -1L
        logTime(formatString)
        return ms
    }

    /**
     * Logs the current time with the format string provided.
     *
     * @param formatString Format string for time (e.g., "Time elapsed: %1$s".
     */
    fun logTime(formatString: String) {
        // The stopwatch's own text, a value plus unit, fills %1$s and is logged at warning level.
        val durationText: String = String.format(formatString, stopwatch.toString())
        Log.w(m_tag, durationText)
    }

    companion object {
        /**
         * Creates a [LoggingStopwatch] instance and starts it. Tags
         * the Stopwatch with "LoggingStopwatch" if no tag is given.
         *
         * @param tag Text to use as a tag when logging the time.
         * @return A LoggingStopwatch instance that is already running.
         */
        @JvmStatic
        fun start(tag: String?): LoggingStopwatch {
            // A null tag falls back to LoggingStopwatch.
            val stopwatch: LoggingStopwatch = LoggingStopwatch((tag ?: "LoggingStopwatch"))
            return stopwatch.start()
        }
    }
}
