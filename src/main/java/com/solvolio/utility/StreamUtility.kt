package com.solvolio.utility

import android.util.Log
import java.io.Closeable
import java.io.IOException

object StreamUtility {
    /**
     * Closes the stream if it is not null, logging rather than throwing any IOException.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            Log.w("StreamUtility", "Failed to close stream", e)
        }
    }
}
