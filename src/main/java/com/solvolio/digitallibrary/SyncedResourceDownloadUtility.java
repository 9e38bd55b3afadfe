/*
 * Starts a user-requested download: it first registers the resource with the sync manager as
 * manually downloaded, then asks the download manager to fetch it with reason USER.
 */
package com.solvolio.digitallibrary;

import androidx.annotation.NonNull;

import com.solvolio.commonlogos.ResourceDownloadManager;

public final class SyncedResourceDownloadUtility {
    public static void startUserDownload(@NonNull String resourceId) {
        ResourceSyncManager.getInstance().createForManuallyDownloadedResource(resourceId);
        ResourceDownloadManager.getInstance().startDownloadingResource(resourceId, DownloadReason
            .USER);
    }
}
