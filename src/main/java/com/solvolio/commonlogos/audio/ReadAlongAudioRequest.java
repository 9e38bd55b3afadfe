/*
 * Carries a read-along play request as a Parcelable: an indexed text offset and a force-play flag,
 * both fixed at construction. The private Parcel constructor rebuilds an instance by reading the
 * fields back in the order writeToParcel writes them.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Used to request to play the audio for a ReadAlong resource.
 * Contains information about the requested play position.
 */
public final class ReadAlongAudioRequest extends AudioRequest {
    public static final Parcelable.Creator<ReadAlongAudioRequest> CREATOR = new Parcelable.Creator<ReadAlongAudioRequest>() {
        @Override
        public ReadAlongAudioRequest createFromParcel(Parcel in) {
            return new ReadAlongAudioRequest(in);
        }

        @Override
        public ReadAlongAudioRequest[] newArray(int size) {
            return new ReadAlongAudioRequest[size];
        }
    };

    private final int m_indexedOffset;
	private final boolean m_forcePlay;

	public ReadAlongAudioRequest(int indexedOffset, boolean forcePlay) {
		m_indexedOffset = indexedOffset;
		m_forcePlay = forcePlay;
	}

	private ReadAlongAudioRequest(Parcel in) {
	    // The int must be read before the byte to mirror writeToParcel; reordering either side
	    // would misread both fields.
	    m_indexedOffset = in.readInt();
	    m_forcePlay = in.readByte() != 0;
    }

	public int getIndexedOffset() {
		return m_indexedOffset;
	}

	@Override
	public boolean getForcePlay() {
		return m_forcePlay;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_indexedOffset);
        // The boolean goes out as a single byte, 1 or 0, and the Parcel constructor reads any
        // nonzero byte as true.
        dest.writeByte((byte) (m_forcePlay ? 1 : 0));
    }
}
