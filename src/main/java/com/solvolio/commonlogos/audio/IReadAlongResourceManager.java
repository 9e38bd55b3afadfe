package com.solvolio.commonlogos.audio;

/**
 * Read-along audio of surface resources: prepares it, tells whether it covers an offset, and ties the
 * playing audio to the panel listener showing that surface resource.
 */
public interface IReadAlongResourceManager {
    void prepareReadAlongResource(String surfaceResourceId, String audioResourceId);

    boolean isAudioAvailable(String surfaceResourceId);

    boolean isAudioAvailable(String surfaceResourceId, int indexedOffset);

    void navigateAudio(AudioMarkListener listener, int indexedOffset, boolean forcePlay);

    boolean tryConnectToAudio(AudioMarkListener listener);

    void tryDisconnectFromAudio(AudioMarkListener listener);

    boolean isConnectedToAudio(AudioMarkListener listener);

    String getPendingPlaySurfaceResourceId();

    void setPendingPlaySurfaceResourceId(String surfaceResourceId);
}
