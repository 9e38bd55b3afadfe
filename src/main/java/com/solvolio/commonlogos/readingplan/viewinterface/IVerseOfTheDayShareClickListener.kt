/*
 * Receives a tap on a media item's share action, together with a reading.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.documents.contracts.readingplan.ReadingInfo

interface IVerseOfTheDayShareClickListener {
    fun onVerseOfTheDayShareClick(mediaItem: MediaItemDto, reading: ReadingInfo)
}
