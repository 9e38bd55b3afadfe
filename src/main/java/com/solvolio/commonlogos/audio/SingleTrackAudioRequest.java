/*
 * Parcelable play request for a single-track source that carries only a force-play flag, stored in
 * the Parcel as one byte.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to request to play the audio for a SingleTrackAudioDataSource.
 * Contains whether playback should be forced.
 */
public final class SingleTrackAudioRequest extends AudioRequest {
    public static final Parcelable.Creator<SingleTrackAudioRequest> CREATOR = new Parcelable.Creator<SingleTrackAudioRequest>() {
        @Override
        public SingleTrackAudioRequest createFromParcel(Parcel in) {
            return new SingleTrackAudioRequest(in);
        }

        @Override
        public SingleTrackAudioRequest[] newArray(int size) {
            return new SingleTrackAudioRequest[size];
        }
    };

    /**
     * SingleTrackAudioDataSource.getTrackInfo ignores the request's contents, so no position is
     * kept.
     */
    private final boolean m_forcePlay;

    public SingleTrackAudioRequest(boolean forcePlay) {
        m_forcePlay = forcePlay;
    }

    private SingleTrackAudioRequest(Parcel in) {
        // Any nonzero byte reads as true, and writeToParcel writes only 1 or 0.
        m_forcePlay = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (m_forcePlay ? 1 : 0));
    }

    @Override
    public boolean getForcePlay() {
        return m_forcePlay;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
