package com.solvolio.commonlogos.library.resources.presenter

/**
 * The bar that shows download progress and lets the user cancel all downloads.
 */
interface ICancelDownloadStatusView {
    fun updateCancelDownloadStatus(status: DownloadsStatus)

    fun setPresenter(resourceDownloadPresenter: ResourceDownloadPresenter)
}
