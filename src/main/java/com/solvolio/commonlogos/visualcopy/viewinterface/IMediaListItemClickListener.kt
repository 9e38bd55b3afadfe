/*
 * Called with the media item the user tapped in the media list.
 */
package com.solvolio.commonlogos.visualcopy.viewinterface

import com.lansavio.visualcopyapi.v1.models.MediaItemDto

interface IMediaListItemClickListener {
    fun onMediaItemClick(mediaItem: MediaItemDto)
}
