package com.solvolio.commonlogos.audio;

/**
 * What a reading panel asks of the audio player: navigation, play, and the title and finish broadcasts.
 */
public interface IAudioController {
    void broadcastOverrideTitle(String overrideTitle, String overrideTitleLong);

    void broadcastAudioFinished();

    void requestNavigation(AudioDataSource audioDataSource, AudioRequest audioRequest);

    void requestPlay();
}
