/*
 * Wraps a single audio URL as a one-track data source for the audio service. Index 0 and every
 * play request get a new TrackInfo that starts at 0 ms. Track navigation, the seek bar and track
 * seeking are all disabled. The URL, resource id and caption travel through a Parcel, while the
 * resource title is filled in later by prepare() from the library catalog.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceUrlUtility;
import com.solvolio.utility.StringUtility;

import java.util.Collections;

/**
 * Contains the track for the audio to be played.
 * Supports playback with LogosAudioService.
 */
public final class SingleTrackAudioDataSource extends AudioDataSource {
    private final String m_sourceUrl;
    private final String m_resourceId;
    private final String m_caption;

    /**
     * The title is not parcelled, so an instance rebuilt from a Parcel has no title until
     * prepare() runs again.
     */
    private String m_resourceTitle;

    public static final Parcelable.Creator<SingleTrackAudioDataSource> CREATOR = new Parcelable.Creator<SingleTrackAudioDataSource>() {
        @Override
        public SingleTrackAudioDataSource createFromParcel(Parcel in) {
            return new SingleTrackAudioDataSource(in);
        }

        @Override
        public SingleTrackAudioDataSource[] newArray(int size) {
            return new SingleTrackAudioDataSource[size];
        }
    };

    public SingleTrackAudioDataSource(String sourceUrl, String caption, String resourceId) {
        m_sourceUrl = sourceUrl;
        m_resourceId = resourceId;
        // A null caption becomes an empty string, so TrackInfo gets an empty caption rather than
        // null when none is given.
        m_caption = StringUtility.emptyIfNull(caption);
    }

    private SingleTrackAudioDataSource(Parcel in) {
        // The fields must be read in the order writeToParcel writes them: source URL, then
        // resource id, then caption.
        m_sourceUrl = in.readString();
        m_resourceId = in.readString();
        m_caption = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_sourceUrl);
        dest.writeString(m_resourceId);
        dest.writeString(m_caption);
    }

    @Override
    public void prepare() {
        // When the catalog returns no info, m_resourceTitle keeps its previous value, which is
        // null before any successful call, and TrackInfo then shows an empty title.
        IResourceInfo audioResourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(
                m_resourceId, new ResourceFieldSet(ResourceField.TITLE, ResourceField.CUSTOM_TITLE));
        if (audioResourceInfo != null) {
            m_resourceTitle = IResourceInfoUtility.getBestTitle(audioResourceInfo);
        }
    }

    @Override
    public int getTrackCount() {
        return 1;
    }

    @Override
    public TrackInfo getTrackAtIndex(int trackIndex) {
        // Only index 0 exists, so any other index, including a negative one, returns null instead
        // of throwing.
        if (trackIndex != 0) {
            return null;
        }

        return getTrackInfo();
    }

    @Override
    public boolean showTrackNavigation() {
        return false;
    }

    @Override
    public boolean showSeekBar() {
        return false;
    }

    @Override
    public TrackInfo getTrackInfo(AudioRequest request) {
        // Only support playing the beginning of the audio, ignore the requested position.
        return getTrackInfo();
    }

    @Override
    public String getDisplayableResourceId() {
        return m_resourceId;
    }

    @Override
    public TrackInfo seekForwardTrack(int currentTrackIndex, int currentTime) {
        return null;
    }

    @Override
    public TrackInfo seekBackTrack(int currentTrackIndex, int currentTime) {
        return null;
    }

    private TrackInfo getTrackInfo() {
        // Start time and length are both 0 and the mark list is empty. The source URL is passed as
        // given, without the local-file lookup done for read-along tracks.
        return new TrackInfo(
                0,
                m_caption,
                StringUtility.emptyIfNull(m_resourceTitle),
                "",
                m_sourceUrl,
                ResourceUrlUtility.INSTANCE.getCoverImageUrl(m_resourceId),
                0,
                0,
                Collections.emptyList(),
                m_resourceId
        );
    }
}
