/*
 * Connects one row's progress circle and download button to DownloadProgressManager broadcasts.
 * startMonitoring stores the views and subscribes update. setResourceId selects which resource's
 * events apply and resets the circle. update then reveals the circle and hides the button for
 * matching ids.
 */
package com.solvolio.commonlogos.library.resources.view

import android.view.View
import android.widget.ImageView
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class DownloadProgressViewUpdater(private val downloadProgressManager: DownloadProgressManager) {
    private var resourceId: String? = null
    private var progressCircle: CircularProgressBar? = null
    private var downloadButton: ImageView? = null

    fun startMonitoring(progressCircle: CircularProgressBar, downloadButton: ImageView) {
        resourceId = resourceId
        this.progressCircle = progressCircle
        this.downloadButton = downloadButton

        downloadProgressManager.registerResourceProgressReceiver(::update)
    }

    fun setResourceId(resourceId: String) {
        this.resourceId = resourceId
        progressCircle?.visibility = View.GONE
        // The max matches the 10000 scale applied by the manager, so a progress of 2500 shows a
        // quarter circle.
        progressCircle?.progressMax = 10000f
    }

    fun update(resourceId: String, progress: Float) {
        // Events for other ids are ignored, so pointing the row at another resource only needs
        // setResourceId.
        if (this.resourceId == resourceId) {
            // Nothing is drawn until startMonitoring has supplied the circle.
            progressCircle?.let {
                it.progress = progress
                downloadButton?.visibility = View.GONE
                it.visibility = View.VISIBLE
            }
        }
    }

    protected fun finalize() {
        if (resourceId != null) downloadProgressManager.unregisterResourceProgressReceiver(::update)
    }
}
