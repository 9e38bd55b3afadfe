/*
 * Binds the downloading banner to the presenter's DownloadsStatus and forwards cancel taps to the
 * presenter. The views are looked up once from the parent at construction. The Group with the
 * downloading_group id is shown or hidden as one unit. Cancel does nothing until setPresenter has
 * been called.
 */
package com.solvolio.commonlogos.library.resources.view

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.resources.presenter.DownloadsStatus
import com.solvolio.commonlogos.library.resources.presenter.ICancelDownloadStatusView
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.utility.android.ApplicationUtility

class CancelDownloadStatusView(parent: View) : ICancelDownloadStatusView {
    /**
     * Strings are resolved from the application context, not from the parent view's context.
     */
    private val resources = ApplicationUtility.getApplicationContext().resources
    private val downloadingResourceCount: TextView = parent.findViewById(R.id.downloading_resource_count)
    private val cancel: TextView = parent.findViewById(R.id.downloading_cancel)
    private val progress: ProgressBar = parent.findViewById(R.id.downloading_progress_bar)
    private val groupOfAll: Group = parent.findViewById(R.id.downloading_group)

    override fun updateCancelDownloadStatus(status: DownloadsStatus) {
        groupOfAll.visibility = if (status.show) View.VISIBLE else View.GONE
        // Text and progress are only updated while the banner is shown. When it is hidden, they
        // keep their last values until the next shown status.
        if (status.show) {
            downloadingResourceCount.text =
                resources.getString(R.string.library_downloading_count, status.totalDownloads)
            // Max is the total and progress is the count done. For example, 3 done of 8 fills
            // three eighths of the bar.
            progress.max = status.totalDownloads
            progress.progress = status.downloadsDone
        }
    }

    override fun setPresenter(resourceDownloadPresenter: ResourceDownloadPresenter) {
        // Each call replaces the previous click listener, so only the latest presenter receives
        // cancel taps.
        cancel.setOnClickListener { resourceDownloadPresenter.cancelDownloads() }
    }
}
