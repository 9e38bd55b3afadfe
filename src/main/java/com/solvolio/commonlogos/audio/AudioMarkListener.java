package com.solvolio.commonlogos.audio;

/**
 * Told when playback reaches an audio mark of the track playing for a surface resource.
 */
public interface AudioMarkListener {
    String getSurfaceResourceId();

    void onAudioMarkReached(AudioMark previousAudioMark, AudioMark audioMark);
}
