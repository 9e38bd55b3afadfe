/*
 * The session-complete screen shows the media items for a reading, then receives an image file to
 * share, with a url or null.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import java.io.File

interface ISessionCompleteView {
    fun showProgressBar(show: Boolean)

    fun load(mediaItems: List<MediaItemDto>, readingInfo: ReadingInfo)

    fun onImageReadyToShare(url: String?, file: File)
}
