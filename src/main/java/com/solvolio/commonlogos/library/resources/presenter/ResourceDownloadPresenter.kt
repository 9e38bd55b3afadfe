/*
 * Starts downloads of resources, removes local copies and cancels in-progress downloads, and
 * relays download counts to a cancel-status view. Construction attaches the view and registers
 * updateStatus as the change listener of DownloadsCounter, and stopShowingStatus detaches both.
 * Each public action runs in its own coroutine with defaultErrorHandler. download and
 * cancelDownloads update DownloadsCounter, and its listener then pushes the resulting
 * DownloadsStatus to the attached view on the main dispatcher.
 */
package com.solvolio.commonlogos.library.resources.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.ResourceDownloadManager
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.JavaResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceSyncManager
import com.solvolio.digitallibrary.SyncedResourceDownloadUtility
import com.solvolio.utility.android.ApplicationUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The state must be exactly REMOTE; any other state returns false before the utility is consulted.
 */
fun isDownloadable(info: IResourceInfo): Boolean =
    info.downloadState == DownloadState.REMOTE && JavaResourceInfoUtility.isDownloadable(
        info
    )

/**
 * Any local state qualifies unless the catalog reports the resource as embedded.
 */
fun isRemovable(info: IResourceInfo): Boolean =
    info.downloadState.isLocal &&
            !LogosServices.getLibraryCatalog().isEmbeddedResource(info.resourceId)

class ResourceDownloadPresenter
constructor(cancelDownloadStatusView: ICancelDownloadStatusView) : CoroutineScopeBase() {

    private var cancelDownloadStatusView: ICancelDownloadStatusView? = null
    private val TAG = "ResourceDownloadPresenter"

    init {
        // The listener is registered before the view receives this presenter, so counter changes
        // are forwarded from the moment construction finishes.
        showStatusUsingView(cancelDownloadStatusView)
        cancelDownloadStatusView.setPresenter(this)
    }

    private fun showStatusUsingView(cancelDownloadStatusView: ICancelDownloadStatusView) {
        this.cancelDownloadStatusView = cancelDownloadStatusView
        DownloadsCounter.setChangeListener(::updateStatus)
    }

    // After this call, queued updateStatus coroutines find a null view and do nothing.
    fun stopShowingStatus() {
        cancelDownloadStatusView = null
        DownloadsCounter.setChangeListener(null)
    }

    fun download(infos: List<IResourceInfo>) {
        launch(defaultErrorHandler) {
            val downloadableInfos = infos.filter { isDownloadable(it) }
            // Only the filtered IDs are counted, so the status reflects downloads actually
            // started.
            DownloadsCounter.addDownloads(downloadableInfos.map { it.resourceId })
            downloadableInfos.forEach { SyncedResourceDownloadUtility.startUserDownload(it.resourceId) }

            // With several infos, the event reports how many were downloadable; for example, 3
            // infos with 2 downloadable sends "2". With one info, its ID is sent even if it was
            // skipped, and an empty list sends nothing.
            if (infos.size > 1) {
                TrackerUtility.sendEvent(
                    "Library",
                    "Download All",
                    "count",
                    downloadableInfos.count().toString()
                )
            } else if (infos.size == 1) {
                TrackerUtility.sendEvent(
                    "Library",
                    "Download Book",
                    "resourceId",
                    infos[0].resourceId
                )
            }
        }
    }

    fun remove(infos: List<IResourceInfo>) {
        launch(defaultErrorHandler) {
            val removeableResources = infos.filter { isRemovable(it) }
            removeableResources.forEach {
                // For each removable resource, its manual-download sync record is dropped, it is
                // uninstalled, and its download notification is cleared.
                ResourceSyncManager.getInstance().deleteForManuallyDownloadedResource(it.resourceId)

                CommonLogosServices.getLibraryCatalog().tryUninstallResource(it.resourceId)

                val context = ApplicationUtility.getApplicationContext()
                LogosServices.getResourceDownloadNotificationManager(context).removeNotification(
                    it.resourceId
                )
            }

            // The removal event fires only when exactly one resource was requested and it was
            // removable.
            if (infos.size == 1 && removeableResources.size == 1)
                TrackerUtility.sendEvent(
                    "Library",
                    "Remove Book",
                    "resourceId",
                    removeableResources[0].resourceId
                )
        }
    }

    fun cancelDownloads() {
        launch(defaultErrorHandler) {
            // Fetches every resource in a downloading state, loading only the resource ID field.
            val infos = CommonLogosServices
                .getLibraryCatalog()
                .getResourceInfos(
                    DownloadState.getDownloadingSet(),
                    true,
                    null,
                    null,
                    ResourceFieldSet(ResourceField.RESOURCE_ID)
                )
            infos.forEach {
                ResourceSyncManager.getInstance().deleteForManuallyDownloadedResource(it.resourceId)
                ResourceDownloadManager.getInstance().startCancelDownloadingResource(it.resourceId)
            }

            // The counter is reset only after cancellation has been started for every downloading
            // resource.
            DownloadsCounter.clear()
        }
    }

    private fun updateStatus(downloadsStatus: DownloadsStatus) {
        // The view is updated on the main dispatcher, and the null-safe call skips the update once
        // the view has been detached.
        launch(Dispatchers.Main) {
            cancelDownloadStatusView?.updateCancelDownloadStatus(downloadsStatus)
        }
    }
}
