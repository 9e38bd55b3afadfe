package com.solvolio.commonlogos.visualcopy.viewinterface

import com.lansavio.visualcopyapi.v1.models.Layout
import java.io.File

/**
 * One media item page (aspect ratios, rendered image, share) as its presenter sees it.
 */
interface IMediaItemView {
    fun showProgressBar(show: Boolean)
    fun onMediaSetReady(layoutIds: List<Layout>, layoutStrs: List<String>)
    fun onImageRendered(byteArray: ByteArray)
    fun onImageNotRendered()
    fun onImageReadyToShare(url: String?, file: File)
}
