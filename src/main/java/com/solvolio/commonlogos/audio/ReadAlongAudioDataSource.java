/*
 * Audio source for read-along audio paired with a text resource. Every track operation is
 * delegated to a ReadAlongAudioResource that prepare obtains from the read-along manager. The pair
 * of audio and surface resource ids is the whole identity: it is the only state parcelled, and it
 * is what equals and hashCode compare, so two sources built from the same pair are
 * interchangeable. None of the delegating methods checks whether prepare has run, so prepare must
 * run on a background thread before any track call.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.android.ThreadUtility;

public final class ReadAlongAudioDataSource extends AudioDataSource {
    public static final Parcelable.Creator<ReadAlongAudioDataSource> CREATOR = new Parcelable.Creator<ReadAlongAudioDataSource>() {
        public ReadAlongAudioDataSource createFromParcel(Parcel in) {
            return new ReadAlongAudioDataSource(in);
        }

        public ReadAlongAudioDataSource[] newArray(int size) {
            return new ReadAlongAudioDataSource[size];
        }
    };
    private final String m_audioResourceId;
    private final String m_surfaceResourceId;
    /**
     * Filled by prepare and never parcelled, so it is null in a freshly unparcelled copy.
     */
    private ReadAlongAudioResource m_readAlongResource;

    public ReadAlongAudioDataSource(String audioResourceId, String surfaceResourceId) {
        this.m_audioResourceId = audioResourceId;
        this.m_surfaceResourceId = surfaceResourceId;
    }

    private ReadAlongAudioDataSource(Parcel in) {
        this.m_audioResourceId = in.readString();
        this.m_surfaceResourceId = in.readString();
    }

    public void prepare() {
        ThreadUtility.verifyThreadIsInBackground();
        this.m_readAlongResource = ReadAlongResourceManager.getInstance().getAudioResource(this.m_audioResourceId);
    }

    /**
     * Each audio file of the read-along resource counts as one track.
     */
    public int getTrackCount() {
        return this.m_readAlongResource.getAudioFileCount();
    }

    /**
     * Hides the seek bar, unlike the media source, while track navigation stays visible through
     * the base default.
     */
    public boolean showSeekBar() {
        return false;
    }

    public TrackInfo getTrackAtIndex(int trackIndex) {
        return this.m_readAlongResource.getTrackInfoAtIndex(trackIndex);
    }

    /**
     * The request must be a ReadAlongAudioRequest. Its indexed offset and force-play flag are
     * passed to the resource.
     */
    public TrackInfo getTrackInfo(AudioRequest audioRequest) {
        ReadAlongAudioRequest mediaRequest = (ReadAlongAudioRequest)audioRequest;
        return this.m_readAlongResource.getTrackInfo(mediaRequest.getIndexedOffset(), mediaRequest.getForcePlay());
    }

    /**
     * Seeks check for a background thread, while index and request lookups do not.
     */
    public TrackInfo seekForwardTrack(int currentTrackIndex, int currentTimeMilliseconds) {
        ThreadUtility.verifyThreadIsInBackground();
        return this.m_readAlongResource.seekForwardTrack(currentTrackIndex, currentTimeMilliseconds);
    }

    public TrackInfo seekBackTrack(int currentTrackIndex, int currentTimeMilliseconds) {
        ThreadUtility.verifyThreadIsInBackground();
        return this.m_readAlongResource.seekBackTrack(currentTrackIndex, currentTimeMilliseconds);
    }

    public String getDisplayableResourceId() {
        return this.m_audioResourceId;
    }

    public String getSurfaceResourceId() {
        return this.m_surfaceResourceId;
    }

    /**
     * Compares both ids, so the same audio paired with a different surface resource counts as a
     * different source.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ReadAlongAudioDataSource)) {
            return false;
        } else {
            ReadAlongAudioDataSource that = (ReadAlongAudioDataSource)o;
            return this.m_surfaceResourceId.equals(that.m_surfaceResourceId) && this.m_audioResourceId.equals(that.m_audioResourceId);
        }
    }

    /**
     * Combines the hashes of the same two ids that equals compares, so equal sources always hash
     * alike.
     */
    public int hashCode() {
        int hash = HashCodeUtility.getHashCode(this.m_surfaceResourceId);
        hash = HashCodeUtility.combineHashCodes(hash, HashCodeUtility.getHashCode(this.m_audioResourceId));
        return hash;
    }

    /**
     * Writes the audio id before the surface id, matching the read order in the parcel
     * constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_audioResourceId);
        dest.writeString(this.m_surfaceResourceId);
    }

    public int describeContents() {
        return 0;
    }
}
