package com.solvolio.commonlogos.visualcopy.viewinterface

import com.lansavio.visualcopyapi.v1.models.MediaItemDto

/**
 * The media grid as its presenter sees it.
 */
interface IMediaListView {
    fun load(mediaItems: List<MediaItemDto>, nextMediaItemKey: Int)
    fun showProgressBar(show: Boolean)
}
