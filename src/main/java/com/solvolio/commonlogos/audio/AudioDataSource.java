/*
 * Abstract, Parcelable source of audio tracks: prepare loads the backing data, after which tracks
 * are fetched by index, by request, or by seeking relative to the current track.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcelable;

public abstract class AudioDataSource implements Parcelable {
    public abstract void prepare();

    public abstract int getTrackCount();

    public abstract boolean showSeekBar();

    /**
     * Defaults to showing track navigation. Neither subclass shown here overrides it.
     */
    public boolean showTrackNavigation() {
        return true;
    }

    public abstract TrackInfo getTrackAtIndex(int index);

    public abstract TrackInfo seekForwardTrack(int currentTrackIndex, int currentTime);

    public abstract TrackInfo seekBackTrack(int currentTrackIndex, int currentTime);

    public abstract TrackInfo getTrackInfo(AudioRequest request);

    public abstract String getDisplayableResourceId();
}
