/*
 * Holds the fixed description of one track of an audio data source; the constructor stores each
 * value without checks and each getter returns it unchanged.
 */
package com.solvolio.commonlogos.audio;

import java.util.List;

/**
 * One track of an audio data source: titles, the audio and album art URLs, where it starts and
 * how long it lasts (milliseconds), its read-along marks and the resource it comes from.
 */
public final class TrackInfo {
    private final int m_trackIndex;
    private final String m_trackTitle;
    private final String m_trackName;
    private final String m_albumTitle;
    private final String m_audioUrl;
    private final String m_albumArtUrl;
    /**
     * Where the track begins, in milliseconds; with m_durationMilliseconds it gives the end, so a
     * track starting at 60000 and lasting 30000 ends at 90000.
     */
    private final int m_startTimeMillis;
    private final int m_durationMilliseconds;
    /**
     * Stored as passed, not copied, and getAudioMarks returns this same list, so a change made
     * through either holder shows in both; null is not rejected.
     */
    private final List<AudioMark> m_audioMarks;
    private final String m_resourceId;

    public TrackInfo(int trackIndex, String trackTitle, String trackName, String albumTitle, String audioUrl,
                     String albumArtUrl, int startTimeMillis, int durationMilliseconds, List<AudioMark> audioMarks,
                     String resourceId) {
        m_trackIndex = trackIndex;
        m_trackTitle = trackTitle;
        m_trackName = trackName;
        m_albumTitle = albumTitle;
        m_audioUrl = audioUrl;
        m_albumArtUrl = albumArtUrl;
        m_startTimeMillis = startTimeMillis;
        m_durationMilliseconds = durationMilliseconds;
        m_audioMarks = audioMarks;
        m_resourceId = resourceId;
    }

    public int getTrackIndex() {
        return m_trackIndex;
    }

    public String getTrackTitle() {
        return m_trackTitle;
    }

    public String getTrackName() {
        return m_trackName;
    }

    public String getAlbumTitle() {
        return m_albumTitle;
    }

    public String getAudioUrl() {
        return m_audioUrl;
    }

    public String getAlbumArtUrl() {
        return m_albumArtUrl;
    }

    public int getStartTimeMillis() {
        return m_startTimeMillis;
    }

    public int getDurationMilliseconds() {
        return m_durationMilliseconds;
    }

    public List<AudioMark> getAudioMarks() {
        return m_audioMarks;
    }

    public String getResourceId() {
        return m_resourceId;
    }
}
