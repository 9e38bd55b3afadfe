package com.solvolio.commonlogos.audio;

import androidx.annotation.Nullable;

import com.google.common.base.Objects;
import com.solvolio.utility.android.ThreadUtility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton. Keeps the loaded read-along audio resources, which audio resource each
 * surface resource reads along with, and the one panel listener the playing audio's marks go to.
 */
public final class ReadAlongResourceManager implements IReadAlongResourceManager {
    private static final ReadAlongResourceManager s_instance = new ReadAlongResourceManager();
    private final Map<String, ReadAlongAudioResource> m_audioResources = new ConcurrentHashMap<>();
    private final Map<String, String> m_audioResourceIdsBySurface = new ConcurrentHashMap<>();
    private volatile AudioMarkListener m_connectedListener;
    private volatile String m_pendingPlaySurfaceResourceId;

    // Given to the audio service: passes each mark on to the connected panel while the audio playing
    // is the read-along of that panel's resource.
    private final AudioMarkListener m_audioMarkListener = new AudioMarkListener() {
        @Override
        public String getSurfaceResourceId() {
            AudioMarkListener listener = m_connectedListener;
            return listener != null ? listener.getSurfaceResourceId() : null;
        }

        @Override
        public void onAudioMarkReached(AudioMark previousAudioMark, AudioMark audioMark) {
            AudioMarkListener listener = m_connectedListener;
            if (listener != null && isPlayingFor(listener.getSurfaceResourceId())) {
                listener.onAudioMarkReached(previousAudioMark, audioMark);
            }
        }
    };

    public static ReadAlongResourceManager getInstance() {
        return s_instance;
    }

    private ReadAlongResourceManager() {
    }

    public AudioMarkListener getAudioMarkListener() {
        return m_audioMarkListener;
    }

    /**
     * Background thread only: loads the audio resource the first time it is asked for. Null when it
     * can't be loaded.
     */
    @Nullable
    public ReadAlongAudioResource getAudioResource(String audioResourceId) {
        ThreadUtility.verifyThreadIsInBackground();
        ReadAlongAudioResource audioResource = m_audioResources.get(audioResourceId);
        if (audioResource == null) {
            audioResource = ReadAlongAudioResource.create(audioResourceId);
            if (audioResource != null) {
                m_audioResources.put(audioResourceId, audioResource);
            }
        }
        return audioResource;
    }

    @Override
    public void prepareReadAlongResource(String surfaceResourceId, String audioResourceId) {
        if (surfaceResourceId == null || audioResourceId == null) {
            return;
        }
        if (getAudioResource(audioResourceId) != null) {
            m_audioResourceIdsBySurface.put(surfaceResourceId, audioResourceId);
        }
    }

    @Override
    public boolean isAudioAvailable(String surfaceResourceId) {
        return surfaceResourceId != null && m_audioResourceIdsBySurface.containsKey(surfaceResourceId);
    }

    @Override
    public boolean isAudioAvailable(String surfaceResourceId, int indexedOffset) {
        ReadAlongAudioResource audioResource = getPreparedAudioResource(surfaceResourceId);
        return audioResource != null && audioResource.isAudioAvailable(indexedOffset);
    }

    /**
     * Connects the listener and moves the read-along audio of its resource to the offset; does
     * nothing when that resource has no prepared read-along audio.
     */
    @Override
    public void navigateAudio(AudioMarkListener listener, int indexedOffset, boolean forcePlay) {
        String surfaceResourceId = listener.getSurfaceResourceId();
        String audioResourceId = surfaceResourceId != null ? m_audioResourceIdsBySurface.get(surfaceResourceId) : null;
        if (audioResourceId == null) {
            return;
        }
        m_connectedListener = listener;
        AudioController.getInstance().requestNavigation(
                new ReadAlongAudioDataSource(audioResourceId, surfaceResourceId),
                new ReadAlongAudioRequest(indexedOffset, forcePlay));
    }

    /**
     * Connects the listener when the audio now playing is the read-along of its resource.
     */
    @Override
    public boolean tryConnectToAudio(AudioMarkListener listener) {
        if (!isPlayingFor(listener.getSurfaceResourceId())) {
            return false;
        }
        m_connectedListener = listener;
        return true;
    }

    @Override
    public void tryDisconnectFromAudio(AudioMarkListener listener) {
        if (m_connectedListener == listener) {
            m_connectedListener = null;
        }
    }

    @Override
    public boolean isConnectedToAudio(AudioMarkListener listener) {
        return listener != null && m_connectedListener == listener;
    }

    @Override
    public String getPendingPlaySurfaceResourceId() {
        return m_pendingPlaySurfaceResourceId;
    }

    @Override
    public void setPendingPlaySurfaceResourceId(String surfaceResourceId) {
        m_pendingPlaySurfaceResourceId = surfaceResourceId;
    }

    @Nullable
    private ReadAlongAudioResource getPreparedAudioResource(String surfaceResourceId) {
        String audioResourceId = surfaceResourceId != null ? m_audioResourceIdsBySurface.get(surfaceResourceId) : null;
        return audioResourceId != null ? m_audioResources.get(audioResourceId) : null;
    }

    private boolean isPlayingFor(String surfaceResourceId) {
        AudioDataSource dataSource = AudioController.getInstance().getCurrentAudioDataSource();
        return surfaceResourceId != null
                && dataSource instanceof ReadAlongAudioDataSource
                && Objects.equal(((ReadAlongAudioDataSource) dataSource).getSurfaceResourceId(), surfaceResourceId);
    }
}
