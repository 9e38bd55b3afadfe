package com.solvolio.utility

import com.solvolio.digitallibrary.MediaMetadata

object MediaUtility {
    /** The video quality that baggage is downloaded at. */
    enum class VideoBitrate {
        LOW,
        MEDIUM
    }

    /**
     * The baggage names a medium's local copy may be stored under: baggage is named by the media
     * name (its URL).
     */
    @JvmStatic
    fun getCandidateBaggageNames(mediaMetadata: MediaMetadata): List<String> =
        listOfNotNull(mediaMetadata.name.takeUnless { it.isNullOrEmpty() })

    /** Whether the position is at or past the end of the medium; a medium of unknown length has no end. */
    @JvmStatic
    fun isMillisecondsAtEndOfMedia(mediaMetadata: MediaMetadata, milliseconds: Long): Boolean {
        val lengthMilliseconds = (mediaMetadata.videoLength * 1000).toLong()
        return lengthMilliseconds > 0 && milliseconds >= lengthMilliseconds
    }
}
