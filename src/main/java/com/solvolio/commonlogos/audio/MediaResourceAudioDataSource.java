/*
 * Supplies audio tracks from a media resource, treating each display article as one track. prepare
 * must run on a background thread; it opens the resource and loads its catalog info, and until
 * both are loaded every guarded track lookup returns null. Lookups by index, by saved position, or
 * by next and previous first move m_currentArticle. They then share one private builder that loads
 * the article's media metadata, rejects files without an audio extension, prefers a local baggage
 * copy, and assembles a TrackInfo. Only the resource id is parcelled, so an instance rebuilt from
 * a parcel must call prepare again.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.LogosResource;
import com.solvolio.digitallibrary.LogosResourceDisplayArticle;
import com.solvolio.digitallibrary.MediaMetadata;
import com.solvolio.digitallibrary.ResourceBaggageManager;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.MediaUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ThreadUtility;

import java.io.File;
import java.util.Collections;

public final class MediaResourceAudioDataSource extends AudioDataSource {
    /**
     * Rebuilds an instance from the parcelled resource id alone. The loaded resource, catalog info
     * and current article are not carried across.
     */
    public static final Parcelable.Creator<MediaResourceAudioDataSource> CREATOR = new Parcelable.Creator<MediaResourceAudioDataSource>() {
        public MediaResourceAudioDataSource createFromParcel(Parcel in) {
            return new MediaResourceAudioDataSource(in);
        }

        public MediaResourceAudioDataSource[] newArray(int size) {
            return new MediaResourceAudioDataSource[size];
        }
    };
    private final String m_resourceId;
    /**
     * Loaded by prepare. Together with m_resourceInfo it decides isPrepared.
     */
    private LogosResource m_resource;
    private IResourceInfo m_resourceInfo;
    /**
     * Cursor for relative seeks. It is set by getTrackAtIndex or getTrackInfo, and moved only when
     * a seek finds a neighbouring article.
     */
    private LogosResourceDisplayArticle m_currentArticle;

    public MediaResourceAudioDataSource(String resourceId) {
        this.m_resourceId = resourceId;
    }

    private MediaResourceAudioDataSource(Parcel in) {
        this.m_resourceId = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_resourceId);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Rejects calls from the main thread before doing the blocking resource open and catalog
     * lookup.
     */
    public void prepare() {
        ThreadUtility.verifyThreadIsInBackground();
        this.m_resource = (LogosResource)LogosServices.getOpenResourceHelper().openResource(this.m_resourceId, true);
        this.m_resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(this.m_resourceId, ResourceFieldSet.ALL_FIELDS);
    }

    /**
     * Reads straight from the opened resource without an isPrepared check, so prepare must already
     * have run.
     */
    public int getTrackCount() {
        return this.m_resource.getDisplayArticleCount();
    }

    public boolean showSeekBar() {
        return true;
    }

    public TrackInfo getTrackAtIndex(int index) {
        if (!this.isPrepared()) {
            return null;
        } else {
            this.m_currentArticle = new LogosResourceDisplayArticle(this.m_resource, index);
            String articleId = this.m_currentArticle.getArticleId();
            return this.getTrackInfo(articleId);
        }
    }

    /**
     * The request must be a MediaResourceAudioRequest. The saved position string is parsed against
     * the resource to find the article number, and the request's start time is passed to the
     * builder unchanged.
     */
    public TrackInfo getTrackInfo(AudioRequest audioRequest) {
        if (!this.isPrepared()) {
            return null;
        } else {
            MediaResourceAudioRequest mediaResourceAudioRequest = (MediaResourceAudioRequest)audioRequest;
            ResourcePosition savedPosition = this.m_resource.loadPositionFromString(mediaResourceAudioRequest.getSavedPosition());
            this.m_currentArticle = new LogosResourceDisplayArticle(this.m_resource, savedPosition.getArticleNumber());
            String articleId = this.m_currentArticle.getArticleId();
            int startTimeInMillis = mediaResourceAudioRequest.getStartTimeMilliseconds();
            return this.getTrackInfo(articleId, startTimeInMillis);
        }
    }

    /**
     * Ignores both arguments and moves relative to m_currentArticle, so a track must have been
     * fetched first. At the last article it returns null and leaves the cursor where it was.
     */
    public TrackInfo seekForwardTrack(int currentTrackIndex, int currentTimeMilliseconds) {
        if (!this.isPrepared()) {
            return null;
        } else {
            LogosResourceDisplayArticle nextArticle = (LogosResourceDisplayArticle)this.m_currentArticle.getNextArticle();
            if (nextArticle == null) {
                return null;
            } else {
                this.m_currentArticle = nextArticle;
                return this.getTrackInfo(nextArticle.getArticleId());
            }
        }
    }

    /**
     * Mirrors seekForwardTrack: at the first article it returns null and the cursor stays put.
     */
    public TrackInfo seekBackTrack(int currentTrackIndex, int currentTimeMilliseconds) {
        if (!this.isPrepared()) {
            return null;
        } else {
            LogosResourceDisplayArticle previousArticle = (LogosResourceDisplayArticle)this.m_currentArticle.getPreviousArticle();
            if (previousArticle == null) {
                return null;
            } else {
                this.m_currentArticle = previousArticle;
                return this.getTrackInfo(previousArticle.getArticleId());
            }
        }
    }

    public String getDisplayableResourceId() {
        return this.m_resourceId;
    }

    private boolean isPrepared() {
        return this.m_resource != null && this.m_resourceInfo != null;
    }

    /**
     * Track changes by index or by seeking always start at time zero.
     */
    private TrackInfo getTrackInfo(String articleId) {
        return this.getTrackInfo(articleId, 0);
    }

    /**
     * Returns null at three points: the article id is null, the article has no media metadata, or
     * the media name lacks an audio extension.
     */
    private TrackInfo getTrackInfo(String articleId, int startTimeInMillis) {
        if (articleId == null) {
            return null;
        } else {
            MediaMetadata mediaMetadata = this.m_resource.loadMediaMetadataForArticleId(articleId, WorkState.NONE);
            if (mediaMetadata == null) {
                return null;
            } else {
                String mediaFileName = mediaMetadata.getName();
                if (!FileUtility.hasAudioExtension(mediaFileName)) {
                    return null;
                } else {
                    // Prefer a locally cached baggage file over the media name
                    String localFilePath = ResourceBaggageManager.getInstance().getLocalFilePath(mediaMetadata);
                    // The local path is used only when it is non-empty and the file is present on
                    // disk. Otherwise mediaFileName keeps the name from the metadata.
                    File baggageFile = StringUtility.isNullOrEmpty(localFilePath) ? null : new File(localFilePath);
                    if (baggageFile != null && baggageFile.exists()) {
                        mediaFileName = baggageFile.getPath();
                    }

                    // A start time that the helper judges to be at the end of the media is reset
                    // to 0, so resuming a finished track plays it again from the start instead of
                    // ending at once.
                    if (MediaUtility.isMillisecondsAtEndOfMedia(mediaMetadata, startTimeInMillis)) {
                        startTimeInMillis = 0;
                    }

                    // The primary title becomes "" when null, and no marks are attached. The media
                    // length is converted from seconds to an int count of milliseconds, so a
                    // length of 90 seconds becomes 90000.
                    return new TrackInfo(mediaMetadata.getArticle(), StringUtility.emptyIfNull(mediaMetadata.getPrimaryTitle()), this.m_currentArticle.getArticleId(), IResourceInfoUtility.getBestTitle(this.m_resourceInfo), mediaFileName, ResourceUrlUtility.INSTANCE.getCoverImageUrl(this.m_resourceId), startTimeInMillis, (int)TimeUtility.secondsToMilliseconds(mediaMetadata.getVideoLength()), Collections.emptyList(), this.m_resourceId);
                }
            }
        }
    }
}
