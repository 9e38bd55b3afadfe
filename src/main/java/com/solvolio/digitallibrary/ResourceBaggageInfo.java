package com.solvolio.digitallibrary;

import com.solvolio.digitallibrary.ResourceBaggageManager.FileDownloadState;
import com.solvolio.utility.MediaUtility;

/**
 * One file of a resource's external baggage (a video or audio file named by its http URL) as the
 * Baggage table keeps it.
 */
public final class ResourceBaggageInfo {
    public final String name;
    public final String baggageName;
    public final String title;
    public final String filePath;
    public final long fileByteCount;
    public final FileDownloadState downloadState;

    public ResourceBaggageInfo(String name, String baggageName, String title, String filePath,
                               long fileByteCount, FileDownloadState downloadState) {
        this.name = name;
        this.baggageName = baggageName;
        this.title = title;
        this.filePath = filePath;
        this.fileByteCount = fileByteCount;
        this.downloadState = downloadState;
    }

    /**
     * Baggage not yet downloaded, named by the media's URL. Every bitrate of a medium is served
     * under the same name here, so the bitrate does not change the record.
     */
    public static ResourceBaggageInfo createFromMediaMetadata(MediaMetadata mediaMetadata,
                                                              MediaUtility.VideoBitrate bitrate) {
        return new ResourceBaggageInfo(mediaMetadata.getName(), mediaMetadata.getName(),
            mediaMetadata.getPrimaryTitle(), null, 0, FileDownloadState.REMOTE);
    }

    @Override
    public String toString() {
        return name + " (" + title + ", " + downloadState + ")";
    }
}
