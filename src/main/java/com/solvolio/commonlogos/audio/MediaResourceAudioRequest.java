/*
 * Immutable playback request for a media resource, holding a saved position string, a force-play
 * flag and a start time in milliseconds, passed between components as a Parcelable.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

public final class MediaResourceAudioRequest extends AudioRequest {
    public static final Parcelable.Creator<MediaResourceAudioRequest> CREATOR = new Parcelable.Creator<MediaResourceAudioRequest>() {
        public MediaResourceAudioRequest createFromParcel(Parcel in) {
            return new MediaResourceAudioRequest(in);
        }

        public MediaResourceAudioRequest[] newArray(int size) {
            return new MediaResourceAudioRequest[size];
        }
    };
    /**
     * Text form of a resource position. The data source parses it against the opened resource to
     * find the article.
     */
    private final String m_savedPosition;
    private final boolean m_forcePlay;
    private final int m_startTimeMilliseconds;

    public MediaResourceAudioRequest(String savedPosition, boolean forcePlay, int startTimeMilliseconds) {
        this.m_savedPosition = savedPosition;
        this.m_forcePlay = forcePlay;
        this.m_startTimeMilliseconds = startTimeMilliseconds;
    }

    /**
     * Must read the fields in the same order writeToParcel writes them: string, then byte, then
     * int.
     */
    private MediaResourceAudioRequest(Parcel in) {
        this.m_savedPosition = in.readString();
        this.m_forcePlay = in.readByte() != 0;
        this.m_startTimeMilliseconds = in.readInt();
    }

    public boolean getForcePlay() {
        return this.m_forcePlay;
    }

    public String getSavedPosition() {
        return this.m_savedPosition;
    }

    public int getStartTimeMilliseconds() {
        return this.m_startTimeMilliseconds;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.m_savedPosition);
        // Stores the flag as one byte, 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte((byte)(this.m_forcePlay ? 1 : 0));
        dest.writeInt(this.m_startTimeMilliseconds);
    }

    public int describeContents() {
        return 0;
    }
}
