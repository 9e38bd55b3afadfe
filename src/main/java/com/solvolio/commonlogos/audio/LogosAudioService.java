/*
 * Runs audio playback as a started and bindable Android service that turns intents, system
 * audio-focus changes, headphone unplugs and MediaPlayer callbacks into messages for one
 * background HandlerThread. That thread's handleMessage loads tracks, seeks, cycles speed and
 * drives the LOADING/PLAYING/PAUSED/STOPPED/ERROR state machine. A new track is prepared
 * asynchronously; onPrepared posts back to the same thread, which promotes the preparing track to
 * current and then plays or pauses it. The main-thread handler owns the scrubber views and the
 * audio-mark watcher, and the background thread feeds them through posted runnables. Each state
 * change is broadcast inside the app package and shown in a foreground notification and a
 * RemoteControlClient, while MediaPlayer calls generally take m_mediaPlayerLock and re-check
 * m_destroyed first.
 */
package com.solvolio.commonlogos.audio;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.RemoteControlClient;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.solvolio.architecture.UIContextHolder;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.app.AppFeature;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.utility.TimeUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.BitmapLruCache;
import com.solvolio.utility.android.BitmapUtility;
import com.solvolio.utility.android.NetworkConnectivityMonitor;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.ThreadUtility;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A service class meant to manage audio playback. The service can be
 * controlled through sending startService with intents associated with the various actions.
 * It shows a foreground notification with playback controls.
 */
public class LogosAudioService extends Service
        implements Handler.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Guards m_state. processNewState holds it while doProcessNewState runs, and setNewState and
     * getState take it again; Java monitors are reentrant, so that nesting does not block. A
     * transition, its broadcast and its notification update therefore happen as one unit for
     * readers.
     */
    private static final Object[] STATE_LOCK = new Object[0];

    /**
     * Milliseconds (one minute) between a pause and the IDLE message that releases the wake lock.
     * PLAYING removes a pending IDLE, so resuming within the minute keeps the lock held.
     */
    private static final int WAKELOCK_TIMEOUT = 60 * 1000;
    /**
     * One id is used for startForeground, notify and cancel, so every update replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 6;
    /**
     * Guards m_albumCover, which Volley callbacks write on the main thread and notification
     * building reads on the background thread.
     */
    private static final Object[] ALBUM_COVER_LOCK = new Object[0];
    private static final Object[] OVERRIDE_TITLE_LOCK = new Object[0];

    /**
     * Null before any cover has loaded or after a failed load; getAlbumCover then falls back to
     * m_defaultAlbumCover, which onCreate decodes from a resource.
     */
    private Bitmap m_albumCover;
    private Bitmap m_defaultAlbumCover;

    /**
     * processPlaybackSpeedChange cycles through these in order. They must stay in ascending order
     * because loadPersistedPlaybackSpeedIndex runs a binary search over them.
     */
    private static final float[] PLAYBACK_SPEEDS = { 1.0f, 1.2f, 1.5f, 2f };

    /**
     * onDestroy sets this first. Code that touches the player checks it inside m_mediaPlayerLock,
     * so work queued before destruction does nothing.
     */
    private boolean m_destroyed;
    /**
     * Posts to the service's own HandlerThread; handleMessage runs there because the service is
     * the Handler.Callback.
     */
    private Handler m_backgroundHandler;
    private Handler m_uiHandler;
    /**
     * Null until the STOPPED message queued by onCreate is handled. Because null differs from
     * STOPPED, that first message runs the full STOPPED branch.
     */
    private LogosAudioState m_state;
    private AudioMarkListener m_audioMarkListener;
    private AudioManager m_audioManager;
    private RemoteControlClient m_remoteControlClient;
    private NetworkConnectivityMonitor m_networkConnectivityMonitor;
    private NotificationManager m_notificationManager;
    private NotificationCompat.Builder m_notificationBuilder;
    /**
     * A partial wake lock, taken when playback starts and released by the IDLE message or by
     * onDestroy.
     */
    private PowerManager.WakeLock m_wakeLock;

    private ImageLoader m_imageLoader;
    private RequestQueue m_requestQueue;

    // Whether the track being prepared should start playing once it is ready
    private boolean m_preparingTrackForcePlay;

    // Set while moving on to the next track after the current one completed
    private boolean m_currentTrackFinished;

    // Latest buffering percentage reported by the MediaPlayer
    private int m_bufferPercent;

    /**
     * Index into PLAYBACK_SPEEDS. onCreate loads it from preferences and
     * processPlaybackSpeedChange advances it.
     */
    private int m_currentPlaybackSpeedIndex;

    /**
     * Volatile because the binder's getAudioDataSource can read it on another thread while the
     * background thread replaces or clears it.
     */
    private volatile AudioDataSource m_audioDataSource;
    private TrackInfo m_currentTrackInfo;

    // The track being prepared asynchronously; it becomes m_currentTrackInfo once prepared.
    private TrackInfo m_preparingTrackInfo;
    // A track whose preparation was interrupted by pausing; it is resumed on the next play.
    private TrackInfo m_interruptedPreparingTrackInfo;

    /**
     * Set from the "OverrideAudioTitle" broadcast. It takes the place of the track's own title in
     * the notification and the remote metadata until finishProcessingTrackInfo clears it for the
     * next prepared track.
     */
    private String m_overrideTrackTitle;

    // A foreground service needs to display a notification; this is the last one shown.
    private Notification m_lastNotification;

    /**
     * Sorted by time in finishProcessingTrackInfo and only ever assigned on the main thread
     * through setAudioMarks.
     */
    private List<AudioMark> m_audioMarks;

    /**
     * Runs on the main thread. It scans the marks from last to first to find the latest mark at or
     * before the playback position, reports it together with the mark before it, then sleeps until
     * the next mark is due. Example: with marks at 0, 5000 and 9000 ms and the position at 6200,
     * it reports the 0 and 5000 marks and reposts after 2800 ms.
     */
    private final Runnable m_watchAudioMarksRunnable = new Runnable() {

        @Override
        public void run() {
            ThreadUtility.verifyThreadIsUIThread();
            int audioPosition = getCurrentAudioPosition();

            if (m_audioMarkListener == null || m_audioMarks == null) {
                return;
            }

            // A position of 0 also means the player is not initialized. The runnable is reposted
            // with no delay, so the check runs again on the next pass of the main loop until
            // playback moves.
            if (audioPosition <= 0) {
                m_uiHandler.post(m_watchAudioMarksRunnable);
                return;
            }

            // Find the current audioMark that we are at
            for (int i = m_audioMarks.size() - 1; i >= 0; i--) {
                // The reverse scan relies on the ascending sort applied in
                // finishProcessingTrackInfo; the first match is the closest mark behind the
                // position.
                AudioMark audioMark = m_audioMarks.get(i);

                if (audioMark.time <= audioPosition) {
                    // Notify the audio mark listener
                    AudioMark previousAudioMark = i == 0 ? null : m_audioMarks.get(i - 1);
                    // The first mark has no previous mark and the last has no next one. After the
                    // last mark is reached nothing is reposted, and watching resumes only through
                    // startWatchingAudioMarks.
                    AudioMark nextAudioMark = i == m_audioMarks.size() - 1 ? null : m_audioMarks.get(i + 1);
                    m_audioMarkListener.onAudioMarkReached(previousAudioMark, audioMark);

                    // Schedule the next audioMark
                    if (nextAudioMark != null) {
                        // Sleeps exactly until the next mark's time. Math.abs keeps the delay
                        // non-negative if the position has already passed that mark.
                        m_uiHandler.postDelayed(m_watchAudioMarksRunnable, Math.abs(nextAudioMark.time - audioPosition));
                    }
                    return;
                }
            }

            // The position is before every mark, so it polls again in 100 ms.
            m_uiHandler.postDelayed(m_watchAudioMarksRunnable, 100);
        }
    };

    private void startWatchingAudioMarks() {
        // Removes any queued copy first, so at most one instance of the watcher is ever pending.
        stopWatchingAudioMarks();
        m_uiHandler.post(m_watchAudioMarksRunnable);
    }

    private void stopWatchingAudioMarks() {
        m_uiHandler.removeCallbacks(m_watchAudioMarksRunnable);
    }

    /**
     * Refreshes the connected SeekBar and time labels from the player. While no scrubber is
     * connected, or the player is not ready, it only reschedules itself.
     */
    private final Runnable m_updateScrubberRunnable = new Runnable() {

        @Override
        public void run() {
            if (m_seekBar != null && m_mediaPlayerInitialized) {
                int currentPosition;
                int duration;

                // Position and duration are read under one lock hold, so the player cannot be
                // released or replaced between the two reads.
                synchronized (m_mediaPlayerLock) {
                    if (m_destroyed) {
                        return;
                    }

                    currentPosition = m_mediaPlayer.getCurrentPosition();
                    duration = m_mediaPlayer.getDuration();
                }

                m_seekBar.setMax(duration);
                updateTimeLabels(currentPosition, duration);
                // Turns the buffer percentage into milliseconds. For example, a 600000 ms track at
                // 40 % gives a secondary progress of 240000. The long cast keeps duration times
                // percent from overflowing int on long tracks.
                m_seekBar.setSecondaryProgress((int) ((long) duration * m_bufferPercent / 100));
                m_seekBar.setProgress(currentPosition);
            }

            // Reposts every second while connected; doDisconnectScrubber and onDestroy remove it.
            m_uiHandler.postDelayed(m_updateScrubberRunnable, 1000);
        }
    };

    // Forwards user scrubbing to the background thread as a seek.
    private final SeekBar.OnSeekBarChangeListener m_seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The fromUser check ignores the setProgress calls made each second by
            // m_updateScrubberRunnable, which would otherwise turn into seeks.
            if (fromUser) {
                if (m_mediaPlayerInitialized) {
                    // The labels follow the thumb at once while dragging instead of waiting for
                    // the next one-second refresh.
                    updateTimeLabels(progress, m_mediaPlayer.getDuration());
                }

                Message seekMsg = m_backgroundHandler.obtainMessage();
                seekMsg.what = BackgroundMessages.SEEK_TO;
                // An Integer obj makes handleMessage treat SEEK_TO as a seek to a position in
                // milliseconds; a Boolean would mean a whole-track seek.
                seekMsg.obj = progress;
                m_backgroundHandler.sendMessage(seekMsg);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * Assigned and cleared only on the main thread, in connectScrubber and doDisconnectScrubber.
     * Null means no scrubber is connected.
     */
    private SeekBar m_seekBar;
    private TextView m_timeElapsed;
    private TextView m_timeRemaining;

    /**
     * Message codes for m_backgroundHandler that handleMessage dispatches on. SEEK_TO carries
     * either Integer milliseconds or a Boolean direction, and SEEK_BY_INCREMENT carries a signed
     * Integer offset.
     */
    private interface BackgroundMessages {

        int IDLE = 1;
        int CHANGE_STATE = 14;
        int NEW_AUDIO_REQUEST = 12;
        int NEW_AUDIO_DATA_SOURCE = 11;
        int REQUEST_METADATA = 13;
        int SEEK_BY_INCREMENT = 17;
        int SEEK_TO = 16;
        int MEDIA_COMPLETED = 15;
        int MEDIA_PREPARED = 20;
        int UPDATE_NOTIFICATION = 19;
        int CHANGE_SPEED = 18;
    }

    /**
     * Carries out a transition's side effects on the background thread. It is reached through
     * processNewState, with STATE_LOCK held and a repeat of the current state already filtered
     * out. Each branch that succeeds calls setNewState itself; the PLAYING branch leaves m_state
     * unchanged when focus is refused or the player is not prepared. The return value is the
     * requested state, or the PAUSED result when ERROR falls through.
     */
    private LogosAudioState doProcessNewState(LogosAudioState state) {
        Log.d("LogosAudioService", "doProcessNewState " + state.name());

        switch(state){

            // processTrackInfo sets LOADING directly through setNewState, so a LOADING request
            // arriving here changes nothing.
            case LOADING:

                break;
            case PLAYING:
                // Handles a track whose preparation was cut off by a pause. Rather than start a
                // player that was never prepared, it restarts that track's preparation with
                // forcePlay, so the track plays as soon as it is ready.
                if (!m_mediaPlayerInitialized && m_state != LogosAudioState.LOADING && m_interruptedPreparingTrackInfo != null) {
                    TrackInfo danglingTrackInfo = m_interruptedPreparingTrackInfo;
                    m_interruptedPreparingTrackInfo = null;
                    processTrackInfo(danglingTrackInfo, true);
                    break;
                }

                int audioFocusResult;
                // API 26 and later use an AudioFocusRequest; older versions use the stream-based
                // call. With setWillPauseWhenDucked(true), a duck is sent to onAudioFocusChange
                // instead of the system lowering the volume, and that method turns it into a
                // pause.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
                    AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(audioAttributes)
                            .setOnAudioFocusChangeListener(this)
                            .setWillPauseWhenDucked(true)
                            .build();
                    audioFocusResult = m_audioManager.requestAudioFocus(audioFocusRequest);
                } else {
                    audioFocusResult = m_audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                }
                // Both conditions are required. If the player is still preparing,
                // finishProcessingTrackInfo asks for PLAYING again once preparation completes,
                // provided the track was marked to play when ready.
                if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED &&
                        m_mediaPlayerInitialized) {
                    // Register the remote control client just before we start playing
                    processRegisterRemoteClient();
                    // processRegisterRemoteClient on the line above creates the client if needed,
                    // so it is non-null here.
                    m_remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    startWatchingAudioMarks();

                    synchronized (m_mediaPlayerLock) {
                        // The service is being torn down, so it returns without starting playback
                        // or calling setNewState.
                        if (m_destroyed) {
                            return state;
                        }

                        m_mediaPlayer.start();
                    }

                    // Notification
                    m_lastNotification = processCreateNotification(true, m_currentTrackInfo);
                    // startForeground is called on every play, so the service stays in the
                    // foreground with a notification for the current track.
                    startForeground(NOTIFICATION_ID, m_lastNotification);

                    // Cancels a wake-lock release that an earlier pause scheduled.
                    m_backgroundHandler.removeMessages(BackgroundMessages.IDLE);
                    if (!m_wakeLock.isHeld()) {
                        m_wakeLock.acquire();
                    }
                    setNewState(LogosAudioState.PLAYING);

                } else {
                    // We haven't been prepared yet or audio focus was not granted.
                    Log.i("LogosAudioService",
                            "Audio Focus was not granted (" + audioFocusResult + ") or MediaPlayer not initialized (currently " + m_mediaPlayerInitialized + ")");
                }
                break;
            case ERROR:
                // Reports the last position of the current track before it is cleared. The report
                // is skipped when the track has just completed, because MEDIA_COMPLETED already
                // reported it with its full duration.
                if (m_mediaPlayerInitialized && m_currentTrackFinished == false) {
                    sendTrackChangedBroadcast(m_currentTrackInfo, getCurrentAudioPosition()); // must send before resetting cached/seeked trackInfo
                }
                m_mediaPlayerInitialized = false;
                // Keeps the failed track as the preparing one, so the PAUSED step below moves it
                // to m_interruptedPreparingTrackInfo and the next play retries it through the
                // interrupted-track path.
                if (m_preparingTrackInfo == null) {
                    m_preparingTrackInfo = m_currentTrackInfo;
                }
                m_currentTrackInfo = null;

                sendBufferStateChangedBroadcast(false);
                releaseMediaPlayer();

                Toast.makeText(UIContextHolder.INSTANCE.getContext(), getResources().getString(R.string.error_loading_audio_network), Toast.LENGTH_SHORT).show();
                // ERROR is broadcast first, then the call that follows goes straight into PAUSED.
                // It bypasses processNewState's same-state check because m_state is now ERROR, so
                // listeners see ERROR followed by PAUSED.
                setNewState(LogosAudioState.ERROR);

                // Continue on to the paused state
                return doProcessNewState(LogosAudioState.PAUSED);
            case PAUSED:
                if (m_remoteControlClient != null) {
                    m_remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                }

                // With the preparing track moved aside, a late onPrepared finds
                // m_preparingTrackInfo null and finishProcessingTrackInfo returns early. A paused
                // load therefore never starts on its own, and the next PLAYING restarts it.
                m_interruptedPreparingTrackInfo = m_preparingTrackInfo;
                m_preparingTrackInfo = null;

                // Stops mark callbacks and the loading-time network watch, since neither applies
                // while paused.
                stopWatchingAudioMarks();
                stopWatchingNetworkConnectivityWhileLoading();

                synchronized (m_mediaPlayerLock) {
                    if (m_destroyed) {
                        return state;
                    }

                    // The initialized check comes first, so isPlaying is never called on a player
                    // that is still preparing.
                    if (m_mediaPlayerInitialized && m_mediaPlayer.isPlaying()) {
                        m_mediaPlayer.pause();
                    }
                }

                // Notification
                m_backgroundHandler.sendEmptyMessage(BackgroundMessages.UPDATE_NOTIFICATION);
                // Keeps the wake lock through one minute of pause; then IDLE releases it, unless
                // PLAYING has removed that message first.
                m_backgroundHandler.sendEmptyMessageDelayed(BackgroundMessages.IDLE, WAKELOCK_TIMEOUT);

                if (m_mediaPlayerInitialized && m_currentTrackFinished == false) {
                    sendTrackChangedBroadcast(m_currentTrackInfo, getCurrentAudioPosition()); // must send before resetting cached/seeked trackInfo
                }

                setNewState(LogosAudioState.PAUSED);
                break;
            // Full teardown: remote client, audio focus, player, data source and notification. The
            // next NAVIGATE_AUDIO supplies the data source again, because m_audioDataSource is
            // null afterwards.
            case STOPPED:
                processUnregisterRemoteClient();
                stopWatchingAudioMarks();
                stopWatchingNetworkConnectivityWhileLoading();
                m_audioManager.abandonAudioFocus(this);

                if (m_mediaPlayerInitialized && m_currentTrackFinished == false) {
                    sendTrackChangedBroadcast(m_currentTrackInfo, getCurrentAudioPosition()); // must send before resetting cached/seeked trackInfo
                }
                // Cleared before release, so other threads that check the flag stop using the
                // player.
                m_mediaPlayerInitialized = false;
                m_preparingTrackInfo = null;
                m_interruptedPreparingTrackInfo = null;
                releaseMediaPlayer();
                m_currentTrackInfo = null;
                m_audioDataSource = null;
                // Removes the foreground notification, and the cancel also clears any copy posted
                // through notify.
                stopForeground(true);
                m_notificationManager.cancel(NOTIFICATION_ID);
                m_lastNotification = null;

                // Sent with no delay, so stopping releases the wake lock at once instead of after
                // the one-minute pause delay.
                m_backgroundHandler.sendEmptyMessage(BackgroundMessages.IDLE); // release WakeLock

                setNewState(LogosAudioState.STOPPED);
                break;
            default:
                throw new IllegalArgumentException("Unknown LogosAudioState:" + state);
        }
        return state;
    }

    /**
     * When called from doProcessNewState, STATE_LOCK is already held and this re-enters it. The
     * broadcast and the notification refresh happen inside the lock, so they stay in order with
     * the state writes.
     */
    private void setNewState(LogosAudioState newState){
        Log.d("LogosAudioService", "setNewState " + newState.name());
        synchronized (STATE_LOCK) {
            m_state = newState;
            sendStateChangedBroadcast(m_state);
            processUpdateNotification();
        }
    }

    /**
     * Uses the current track or, while loading, the preparing one. With neither, as after STOPPED,
     * nothing is posted, so STOPPED's cancel is not undone.
     */
    private void processUpdateNotification() {
        TrackInfo trackInfo = m_currentTrackInfo != null
                ? m_currentTrackInfo : m_preparingTrackInfo;
        if (trackInfo == null) {
            return;
        }

        // getState takes STATE_LOCK as well, which is reentrant when reached from setNewState.
        boolean isPlaying = m_binder.getState() == LogosAudioState.PLAYING;
        m_lastNotification = processCreateNotification(isPlaying, trackInfo);
        m_notificationManager.notify(NOTIFICATION_ID, m_lastNotification);
    }

    /**
     * Returns 0 when the player is not initialized, the service is destroyed or no player exists.
     * Callers use it for track-change reports and the mark watcher.
     */
    private int getCurrentAudioPosition() {
        if (!m_mediaPlayerInitialized) {
            return 0;
        }

        synchronized (m_mediaPlayerLock) {
            if (m_destroyed) {
                return 0;
            }

            if (m_mediaPlayer != null) {
                int currentPosition = m_mediaPlayer.getCurrentPosition();
                return currentPosition;
            }
            return 0;
        }
    }

    /**
     * Built once in the constructor and reused by every notification and by the remote control
     * client.
     */
    private final PendingIntent m_playPauseIntent;
    private final PendingIntent m_closeIntent;
    private final PendingIntent m_nextIntent;
    private final PendingIntent m_previousIntent;
    private final PendingIntent m_notificationAction;
    private final PendingIntent m_mediaIntent;

    /**
     * Uses ApplicationUtility's context rather than the service itself, because a Service's base
     * context is not attached until onCreate.
     */
    public LogosAudioService() {
        Context context = ApplicationUtility.getApplicationContext();
        ComponentName serviceComponent = new ComponentName(context, LogosAudioService.class);

        // The toggle, stop, next and previous actions all return to onStartCommand. They share
        // request code 0 but have different actions, so each PendingIntent is distinct.
        Intent playPauseIntent = new Intent("com.solvolio.action.TOGGLE_PLAYBACK");
        playPauseIntent.setComponent(serviceComponent);
        playPauseIntent.setPackage(ApplicationUtility.getPackageName());
        m_playPauseIntent = PendingIntent.getService(context, 0, playPauseIntent, 0);

        Intent closeIntent = new Intent("com.solvolio.action.STOP");
        closeIntent.setComponent(serviceComponent);
        closeIntent.setPackage(ApplicationUtility.getPackageName());
        m_closeIntent = PendingIntent.getService(context, 0, closeIntent, 0);

        Intent nextIntent = new Intent("com.solvolio.action.SEEK_FORWARD_TRACK");
        nextIntent.setComponent(serviceComponent);
        nextIntent.setPackage(ApplicationUtility.getPackageName());
        m_nextIntent = PendingIntent.getService(context, 0, nextIntent, 0);

        Intent previousIntent = new Intent("com.solvolio.action.SEEK_BACK_TRACK");
        previousIntent.setComponent(serviceComponent);
        previousIntent.setPackage(ApplicationUtility.getPackageName());
        m_previousIntent = PendingIntent.getService(context, 0, previousIntent, 0);

        // Tapping the notification opens MainActivity with the READ feature's ordinal as the
        // feature to navigate to.
        Intent notificationIntent = MainActivity.newIntent(context);
        notificationIntent.putExtra("NavigateToFeature", AppFeature.READ.ordinal());
        notificationIntent.setPackage(ApplicationUtility.getPackageName());
        m_notificationAction = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // Media-button events go to RemoteControlReceiver; processRegisterRemoteClient builds the
        // RemoteControlClient from this intent.
        ComponentName receiverComponent = new ComponentName(context, RemoteControlReceiver.class);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(receiverComponent);
        m_mediaIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);
    }

    /**
     * onStartCommand shows this before any track is known, so startForeground has a notification
     * at once.
     */
    private Notification createInitialTemporaryNotification() {
        m_notificationBuilder.setContentText(getString(R.string.loading));
        return m_notificationBuilder.build();
    }

    /**
     * Builds the collapsed and expanded custom layouts with the same controls; the play/pause
     * button shows the pause icon while playing. As a side effect it refreshes the remote control
     * metadata. The override title wins over the track title when one is set.
     */
    private Notification processCreateNotification(boolean isPlaying, TrackInfo trackInfo) {
        int playPauseId;
        PendingIntent playPauseIntent = m_playPauseIntent;
        PendingIntent closeIntent = m_closeIntent;
        PendingIntent nextIntent = m_nextIntent;
        PendingIntent previousIntent = m_previousIntent;
        String trackTitle = getOverrideTrackTitle();
        if (trackTitle == null) {
            trackTitle = trackInfo.getTrackTitle();
        }

        if (isPlaying) {
            playPauseId = R.drawable.audio_notification_pause;
        } else {
            playPauseId = R.drawable.audio_notification_play;
        }

        // Keeps the lock-screen or remote metadata in step with every notification rebuild,
        // including cover changes.
        processUpdateRemoteControlMetadata(trackInfo);

        // Each getAlbumCover call returns a fresh bitmap copy, so the two layouts and the metadata
        // each get their own bitmap.
        RemoteViews collapsedViews = new RemoteViews(getPackageName(), R.layout.audio_notification);
        collapsedViews.setBitmap(R.id.cover, "setImageBitmap", getAlbumCover());
        collapsedViews.setOnClickPendingIntent(R.id.play_pause, playPauseIntent);
        collapsedViews.setOnClickPendingIntent(R.id.close, closeIntent);
        collapsedViews.setOnClickPendingIntent(R.id.next, nextIntent);
        collapsedViews.setOnClickPendingIntent(R.id.previous, previousIntent);
        collapsedViews.setTextViewText(R.id.title, trackTitle);
        collapsedViews.setTextViewText(R.id.subtitle, trackInfo.getAlbumTitle());
        collapsedViews.setImageViewResource(R.id.play_pause, playPauseId);
        m_notificationBuilder.setContent(collapsedViews);
        Notification notification = m_notificationBuilder.build();

        RemoteViews expandedViews = new RemoteViews(getPackageName(), R.layout.audio_notification_expanded);
        expandedViews.setOnClickPendingIntent(R.id.play_pause, playPauseIntent);
        expandedViews.setOnClickPendingIntent(R.id.close, closeIntent);
        expandedViews.setOnClickPendingIntent(R.id.next, nextIntent);
        expandedViews.setOnClickPendingIntent(R.id.previous, previousIntent);
        expandedViews.setBitmap(R.id.cover, "setImageBitmap", getAlbumCover());
        expandedViews.setTextViewText(R.id.title, trackTitle);
        expandedViews.setTextViewText(R.id.subtitle, trackInfo.getAlbumTitle());
        expandedViews.setImageViewResource(R.id.play_pause, playPauseId);
        // The expanded layout is attached after build() as the notification's big content view.
        notification.bigContentView = expandedViews;
        return notification;
    }

    /**
     * The builder is created once and reused; on API 26 and later its channel is registered the
     * first time. Later calls only reapply the icon, colour and content intent.
     */
    private void initializeNotificationBuilder() {
        Context context = ApplicationUtility.getApplicationContext();
        if (m_notificationBuilder == null){
            m_notificationBuilder = new NotificationCompat.Builder(context, "LogosAudioChannel");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
            }
        }
        // setOnlyAlertOnce keeps the frequent notify calls on state and cover changes from
        // alerting again.
        m_notificationBuilder.setSmallIcon(R.drawable.ic_app_notification)
              .setColor(context.getResources().getColor(R.color.highlight_color_primary))
              .setOngoing(false)
              .setOnlyAlertOnce(true)
              .setContentIntent(m_notificationAction);
    }

    /**
     * The channel id matches the one the builder uses. If the notification manager is missing, the
     * service stops itself.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private synchronized void createNotificationChannel() {

        NotificationChannel channel =
                new NotificationChannel("LogosAudioChannel", "Logos audio channel", NotificationManager.IMPORTANCE_DEFAULT);
        if(m_notificationManager != null) {
            m_notificationManager.createNotificationChannel(channel);
        }else{
            stopSelf();
        }
    }

    /**
     * Does nothing until the first PLAYING registers the remote control client.
     */
    private void processUpdateRemoteControlMetadata(TrackInfo trackInfo) {
        if (m_remoteControlClient == null) {
            return;
        }

        String trackTitle = getOverrideTrackTitle();
        if (trackTitle == null) {
            trackTitle = trackInfo.getTrackTitle();
        }

        // Passing true to editMetadata clears the earlier values, so fields from the previous
        // track do not linger.
        RemoteControlClient.MetadataEditor metadataEditor =
                m_remoteControlClient.editMetadata(true);
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, trackInfo.getAlbumTitle());
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, trackTitle);
        metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, getAlbumCover());
        metadataEditor.apply();
    }

    /**
     * returns true if this device has support for adjusting playback speed
     */
    public static boolean canAdjustPlaybackSpeed() {
        // PlaybackParams, which ensurePlaybackSpeedSet uses, needs API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public int getPlaybackSpeedIndex() {
        return m_currentPlaybackSpeedIndex;
    }

    public float getPlaybackSpeed() {
        return PLAYBACK_SPEEDS[m_currentPlaybackSpeedIndex];
    }

    /**
     * The modulo wraps the index, so after 2x (index 3), index 4 becomes 0 and the speed is back
     * to 1x. On older APIs the call is ignored and the loaded index stays.
     */
    private void setPlaybackSpeedIndex(int index) {
        if (!canAdjustPlaybackSpeed()) {
            return;
        }

        m_currentPlaybackSpeedIndex = index % PLAYBACK_SPEEDS.length;

        // If the player is not prepared yet, finishProcessingTrackInfo applies the speed once it
        // is.
        if (m_mediaPlayerInitialized) {
            ensurePlaybackSpeedSet();
        }
    }

    private int loadPersistedPlaybackSpeedIndex() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The speed is stored as its float value rather than its index; 1f is the default when
        // nothing has been saved.
        float persistedPlaybackSpeed = prefs.getFloat("playbackSpeed", 1f);
        // A value not in the table yields a negative insertion point. For example, 1.3 gives -3,
        // and the max on the next line turns that into index 0, which is 1x.
        int index = Arrays.binarySearch(PLAYBACK_SPEEDS, persistedPlaybackSpeed);
        return Math.max(index, 0); // return 0 if search fails
    }

    private void savePersistedPlaybackSpeedAtCurrentIndex() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        float playbackSpeed = PLAYBACK_SPEEDS[m_currentPlaybackSpeedIndex];
        // apply() writes asynchronously, so the background thread does not wait on disk.
        prefs.edit().putFloat("playbackSpeed", playbackSpeed).apply();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void ensurePlaybackSpeedSet() {
        synchronized (m_mediaPlayerLock) {
            if (m_destroyed) {
                return;
            }
            // Reads the player's current params and changes only the speed, so other parameters
            // stay as they were.
            PlaybackParams playbackParams = m_mediaPlayer.getPlaybackParams();
            playbackParams.setSpeed(getPlaybackSpeed());
            m_mediaPlayer.setPlaybackParams(playbackParams);
        }
    }

    // m_overrideTrackTitle is read and written from different threads, so it is guarded by OVERRIDE_TITLE_LOCK.
    private String getOverrideTrackTitle() {
        // m_overrideTrackTitle is set from the broadcast receiver and read while building
        // notifications on the background thread.
        synchronized (OVERRIDE_TITLE_LOCK) {
            return m_overrideTrackTitle;
        }
    }

    private void setOverrideTrackTitle(String overrideTrackTitle) {
        synchronized (OVERRIDE_TITLE_LOCK) {
            m_overrideTrackTitle = overrideTrackTitle;
        }
    }

    /**
     * returns a copy of the current album cover.
     */
    private Bitmap getAlbumCover() {
        synchronized (ALBUM_COVER_LOCK) {
            // Falls back to the default cover decoded in onCreate when no album art has loaded.
            Bitmap coverImage = m_albumCover != null ? m_albumCover : m_defaultAlbumCover;
            // Returns a new immutable copy on every call; the cached bitmap itself is never handed
            // out.
            return coverImage.copy(coverImage.getConfig(), false);
        }
    }

    private void setAlbumCover(Bitmap albumCover) {
        synchronized (ALBUM_COVER_LOCK) {
            // Null is accepted and makes later notifications use the default cover.
            m_albumCover = albumCover;
        }
        // The notification is rebuilt on the background thread so it shows the new cover.
        m_backgroundHandler.sendEmptyMessage(BackgroundMessages.UPDATE_NOTIFICATION);
    }

    /**
     * Posts the request to the main thread, where Volley's ImageLoader expects to be called. The
     * listener's callbacks also arrive there.
     */
    private void loadAlbumCover(final String imageUrl) {
        m_uiHandler.post(new Runnable() {

            @Override
            public void run() {
                m_imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("LogosAudioService", "Could not load cover image:" + imageUrl);
                        // A failed load clears any earlier cover, so the previous track's art is
                        // not kept.
                        setAlbumCover(null);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley may call onResponse first with isImmediate true and a null bitmap
                        // while the load is still running, then again with the image. The null
                        // case shows the default cover until then.
                        Bitmap bitmap = response.getBitmap();
                        setAlbumCover(bitmap);
                    }
                });
            }
        });
    }

    // Track the status of the MediaPlayer object, whether it has been prepared/initialized or not.
    private volatile boolean m_mediaPlayerInitialized;

    /**
     * onBind hands this out. Methods that touch views or listeners post to the main thread at the
     * front of its queue, so they run before queued scrubber or mark runnables.
     */
    public final class LogosAudioBinder extends Binder {


        public void setAudioMarkListener(final AudioMarkListener audioMarkListener) {
            // Setting a listener restarts the watcher, so the new listener is told the current
            // mark at once.
            m_uiHandler.postAtFrontOfQueue(new Runnable() {

                @Override
                public void run() {
                    m_audioMarkListener = audioMarkListener;
                    startWatchingAudioMarks();
                }
            });
        }

        // This can be from any thread because it is synchronized.
        public LogosAudioState getState() {
            // Takes STATE_LOCK, so it can be called from any thread and sees the last completed
            // transition.
            synchronized (STATE_LOCK) {
                return m_state;
            }
        }

        public float getPlaybackSpeed() {
            return PLAYBACK_SPEEDS[m_currentPlaybackSpeedIndex];
        }

        /**
         * Reads the volatile field directly; it is null until a NAVIGATE_AUDIO is processed and
         * again after STOPPED.
         */
        public AudioDataSource getAudioDataSource() {
            return m_audioDataSource;
        }

        public void connectScrubber(final TextView timeElapsed, final TextView timeRemaining, final SeekBar seekBar) {
            // Replaces any scrubber already connected and starts the one-second refresh loop for
            // the new one.
            m_uiHandler.postAtFrontOfQueue(new Runnable() {

                @Override
                public void run() {
                    if (m_seekBar != null) {
                        // Disconnect currently connected scrubber;
                        doDisconnectScrubber();
                    }

                    m_timeElapsed = timeElapsed;
                    m_timeRemaining = timeRemaining;
                    m_seekBar = seekBar;
                    // Hooks in m_seekBarChangeListener, so dragging this SeekBar queues SEEK_TO
                    // messages.
                    m_seekBar.setOnSeekBarChangeListener(m_seekBarChangeListener);
                    m_uiHandler.post(m_updateScrubberRunnable);
                }
            });
        }

        public void disconnectScrubber(final TextView timeElapsed, final TextView timeRemaining, final SeekBar seekBar) {
            m_uiHandler.postAtFrontOfQueue(new Runnable() {

                @Override
                public void run() {
                    // Disconnects only when the given SeekBar is the one connected, so a late
                    // disconnect from an older screen does not detach a newer scrubber.
                    if (m_seekBar == seekBar) {
                        doDisconnectScrubber();
                    }
                }
            });
        }

        private void doDisconnectScrubber() {
            // Removes the pending refresh and the listener before clearing the fields, so neither
            // runs against views that are gone.
            m_uiHandler.removeCallbacks(m_updateScrubberRunnable);
            m_seekBar.setOnSeekBarChangeListener(null);
            m_seekBar = null;
            m_timeElapsed = null;
            m_timeRemaining = null;
        }
    }

    @Override
    public void onCreate() {
        // The background thread must exist before updateState at the end of onCreate posts to it.
        HandlerThread thread = new HandlerThread("LogosAudioService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        m_backgroundHandler = new Handler(thread.getLooper(), this);
        m_uiHandler = new Handler(Looper.getMainLooper());
        m_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        m_networkConnectivityMonitor = new NetworkConnectivityMonitor(this);

        // Must be assigned before initializeNotificationBuilder, whose channel creation needs it.
        m_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initializeNotificationBuilder();//Sets the channel here;

        m_requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        // Cover images are cached in memory by BitmapLruCache, so replaying an album reuses its
        // art.
        m_imageLoader = new ImageLoader(m_requestQueue, new BitmapLruCache());
        m_defaultAlbumCover = BitmapUtility.createFromResource(getResources(), R.drawable.img_audio_nocover);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off during playback.
        m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Logos:AudioLock");

        // Listens for headphone unplugs plus two in-app actions, one that overrides the title and
        // one that ends playback.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("OverrideAudioTitle");
        filter.addAction("AudioFinished");
        registerReceiver(m_receiver, filter);

        // Restores the last chosen speed before any track is prepared, so the first prepared
        // player uses it.
        m_currentPlaybackSpeedIndex = loadPersistedPlaybackSpeedIndex();

        // Queued instead of applied directly, so the first transition also runs on the background
        // thread.
        updateState(LogosAudioState.STOPPED);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Pauses on unplug only when audio is playing or loading, so an unplug while paused or
            // stopped is ignored.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                    && (m_binder.getState() == LogosAudioState.PLAYING || m_binder.getState() == LogosAudioState.LOADING)) {
                // Clearing the duck flag keeps a later focus gain from resuming a pause that came
                // from an unplug.
                m_duckedLoss = false;
                updateState(LogosAudioState.PAUSED);
            } else if ("OverrideAudioTitle".equals(intent.getAction())) {
                String overrideTitle = intent.getStringExtra("OverrideTitle");
                setOverrideTrackTitle(overrideTitle);
                m_backgroundHandler.sendEmptyMessage(BackgroundMessages.UPDATE_NOTIFICATION);
            } else if ("AudioFinished".equals(intent.getAction())) {
                updateState(LogosAudioState.STOPPED);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Before any track has loaded, a temporary "loading" notification stands in for the track
        // notification.
        if(m_lastNotification == null) {
            Log.d("LogosAudioService", "Creating temporary foreground notification");
            m_lastNotification = createInitialTemporaryNotification();
        }
        // Any start other than STOP calls startForeground before the action is handled. STOP is
        // left out because its STOPPED transition removes the notification.
        if(intent == null || !"com.solvolio.action.STOP".equals(intent.getAction())) {
        startForeground(NOTIFICATION_ID, m_lastNotification);

        }

        if (intent != null) {
            Log.d("LogosAudioService", "onStartCommand: " + intent.getAction());
            String action = intent.getAction();
            if ("com.solvolio.action.SEEK_FORWARD_TRACK".equals(action)) {
                // Seek requests while LOADING are dropped because the player is not prepared yet;
                // the other seek actions below do the same.
                if (m_binder.getState() == LogosAudioState.LOADING) {
                    Log.d("LogosAudioService", "Ignoring ACTION_SEEK_FORWARD_TRACK because LOADING");
                } else {
                    Message seekMsg = m_backgroundHandler.obtainMessage();
                    seekMsg.what = BackgroundMessages.SEEK_TO;
                    // Boolean.TRUE makes handleMessage seek a whole track forward instead of to a
                    // position.
                    seekMsg.obj = Boolean.TRUE;
                    m_backgroundHandler.sendMessage(seekMsg);
                }
            } else if ("com.solvolio.action.SEEK_BACK_TRACK".equals(action)) {
                if (m_binder.getState() == LogosAudioState.LOADING) {
                    Log.d("LogosAudioService", "Ignoring ACTION_SEEK_BACK_TRACK because LOADING");
                } else {
                    Message seekMsg = m_backgroundHandler.obtainMessage();
                    seekMsg.what = BackgroundMessages.SEEK_TO;
                    seekMsg.obj = Boolean.FALSE;
                    m_backgroundHandler.sendMessage(seekMsg);
                }
            } else if ("com.solvolio.action.SEEK_FORWARD_INCREMENT".equals(action)) {
                if (m_binder.getState() == LogosAudioState.LOADING) {
                    Log.d("LogosAudioService", "Ignoring ACTION_SEEK_FORWARD_INCREMENT because LOADING");
                } else {
                    // 30 seconds in milliseconds.
                    Message requestUpdate = m_backgroundHandler.obtainMessage();
                    requestUpdate.what = BackgroundMessages.SEEK_BY_INCREMENT;
                    // A positive offset in milliseconds; processSeekByIncrement adds it to the
                    // current position.
                    requestUpdate.obj = 30000;
                    m_backgroundHandler.sendMessage(requestUpdate);
                }
            } else if ("com.solvolio.action.SEEK_BACK_INCREMENT".equals(action)) {
                if (m_binder.getState() == LogosAudioState.LOADING) {
                    Log.d("LogosAudioService", "Ignoring ACTION_SEEK_BACK_INCREMENT because LOADING");
                } else {
                    // 30 seconds in milliseconds.
                    Message requestUpdate = m_backgroundHandler.obtainMessage();
                    requestUpdate.what = BackgroundMessages.SEEK_BY_INCREMENT;
                    requestUpdate.obj = -30000;
                    m_backgroundHandler.sendMessage(requestUpdate);
                }
            } else if ("com.solvolio.action.TOGGLE_PLAYBACK".equals(action)) {
                // PLAYING goes to PAUSED and LOADING is ignored. Any other state, including
                // PAUSED, STOPPED, ERROR or not yet set, goes to PLAYING.
                if (m_binder.getState() == LogosAudioState.PLAYING) {
                    m_duckedLoss = false;
                    updateState(LogosAudioState.PAUSED);
                } else if (m_binder.getState() == LogosAudioState.LOADING) {
                    Log.d("LogosAudioService", "Ignoring ACTION_TOGGLE_PLAYBACK request to start PLAYING because LOADING");
                } else {
                    updateState(LogosAudioState.PLAYING);
                }
            } else if ("com.solvolio.action.PLAY".equals(action)) {
                if (m_binder.getState() == LogosAudioState.LOADING) {
                    Log.d("LogosAudioService", "Ignoring ACTION_PLAY because LOADING");
                } else {
                    updateState(LogosAudioState.PLAYING);
                }
            } else if ("com.solvolio.action.PAUSE".equals(action)) {
                m_duckedLoss = false;
                updateState(LogosAudioState.PAUSED);
            } else if ("com.solvolio.action.STOP".equals(action)) {
                updateState(LogosAudioState.STOPPED);
            } else if ("com.solvolio.action.NAVIGATE_AUDIO".equals(action)) {
                AudioDataSource audioDataSource = intent.getParcelableExtra("com.solvolio.extra.AUDIO_DATA_SOURCE");
                AudioRequest audioRequest = intent.getParcelableExtra("com.solvolio.extra.AUDIO_REQUEST");
                // Both extras are required; a missing one throws IllegalArgumentException from
                // Guava Preconditions.
                Preconditions.checkArgument(audioDataSource != null);
                Preconditions.checkArgument(audioRequest != null);

                // Clear any existing requests for audio changes, we only want the last one
                m_backgroundHandler.removeMessages(BackgroundMessages.NEW_AUDIO_DATA_SOURCE);
                m_backgroundHandler.removeMessages(BackgroundMessages.NEW_AUDIO_REQUEST);

                // The data source message is queued before the request, so processAudioRequest
                // resolves the track against the new source.
                Message sourceMsg = m_backgroundHandler.obtainMessage();
                sourceMsg.what = BackgroundMessages.NEW_AUDIO_DATA_SOURCE;
                sourceMsg.obj = audioDataSource;
                m_backgroundHandler.sendMessage(sourceMsg);

                Message navMsg = m_backgroundHandler.obtainMessage();
                navMsg.what = BackgroundMessages.NEW_AUDIO_REQUEST;
                navMsg.obj = audioRequest;
                m_backgroundHandler.sendMessage(navMsg);
            } else if ("com.solvolio.action.REQUEST_METADATA".equals(action)) {
                m_backgroundHandler.sendEmptyMessage(BackgroundMessages.REQUEST_METADATA);
            } else if ("com.solvolio.action.PLAYBACK_SPEED_CHANGE_REQUESTED".equals(action)) {
                Message message = m_backgroundHandler.obtainMessage();
                message.what = BackgroundMessages.CHANGE_SPEED;
                m_backgroundHandler.sendMessage(message);
            }
        }
        // The system does not restart the service after killing it; playback resumes only through
        // a new intent.
        return START_NOT_STICKY;
    }

    /**
     * True when a transient focus loss paused audio that was playing or loading. AUDIOFOCUS_GAIN
     * resumes playback only in that case, and every explicit pause clears it.
     */
    private boolean m_duckedLoss;

    @Override
    public void onDestroy() {
        // Set first, so runnables and handler code already running see it and return before
        // touching the player.
        m_destroyed = true;

        // Quitting the looper discards messages still queued, so no new background work starts
        // after teardown.
        m_backgroundHandler.getLooper().quit();

        stopForeground(true);
        m_lastNotification = null;

        // Cleared before release, so the scrubber and mark runnables stop reading the player.
        m_mediaPlayerInitialized = false;
        releaseMediaPlayer();

        m_uiHandler.removeCallbacks(m_updateScrubberRunnable);
        stopWatchingAudioMarks();
        stopWatchingNetworkConnectivityWhileLoading();
        if (m_remoteControlClient != null) {
            processUnregisterRemoteClient();
        }
        m_audioManager.abandonAudioFocus(this);
        m_requestQueue.stop();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; this catches that case.
        try {
            unregisterReceiver(m_receiver);
        } catch (IllegalArgumentException e) {
            Log.d("LogosAudioService", "Trying to unregister a receiver that hasn't been registered yet");
        }

        if (m_wakeLock.isHeld()) {
            m_wakeLock.release();
        }

        super.onDestroy();
    }

    /**
     * The system calls this on focus changes. Each pause or resume is queued through updateState
     * rather than applied on the calling thread.
     */
    public void onAudioFocusChange(int focusChange) {

        Log.d("LogosAudioService", "audio focus change: " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Resumes only if the pause came from a transient loss and playback is still
                // paused, so a user's pause in between is respected.
                if (m_duckedLoss) {
                    m_duckedLoss = false;
                    if (m_binder.getState() == LogosAudioState.PAUSED) {
                        updateState(LogosAudioState.PLAYING);
                    }
                }
                break;
            // A permanent loss pauses without remembering to resume.
            case AudioManager.AUDIOFOCUS_LOSS:
                m_duckedLoss = false;
                updateState(LogosAudioState.PAUSED);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Records whether there was playback to resume when focus comes back.
                m_duckedLoss = m_binder.getState() == LogosAudioState.PLAYING
                        || m_binder.getState() == LogosAudioState.LOADING;
                updateState(LogosAudioState.PAUSED);
                break;
        }
    }

    /**
     * Forwards the prepared player itself, so finishProcessingTrackInfo can ignore a player that a
     * newer track has already replaced.
     */
    public void onPrepared(MediaPlayer mediaPlayer) {
        Message setTrackMsg = m_backgroundHandler.obtainMessage();
        setTrackMsg.what = BackgroundMessages.MEDIA_PREPARED;
        setTrackMsg.obj = mediaPlayer;
        m_backgroundHandler.sendMessage(setTrackMsg);
    }

    /**
     * The background thread handles completion, where it reports the finished track and moves to
     * the next one.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        Message changeStateMsg = m_backgroundHandler.obtainMessage();
        changeStateMsg.what = BackgroundMessages.MEDIA_COMPLETED;
        m_backgroundHandler.sendMessage(changeStateMsg);
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("LogosAudioService", "MediaPlayer onInfo() what:" + what + " extra:" + extra);
        // Returns true only for the buffering start and end codes it turns into broadcasts; other
        // info codes return false.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            sendBufferStateChangedBroadcast(true);
            return true;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            sendBufferStateChangedBroadcast(false);
            return true;
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Stored for m_updateScrubberRunnable, which reads it on the main thread to draw buffered
        // progress.
        m_bufferPercent = percent;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Log.e("LogosAudioService", "MediaPlayer error: " + what + " " + extra);
        // Returning true means the error is handled, so MediaPlayer does not go on to call
        // onCompletion.
        updateState(LogosAudioState.ERROR);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // A seek changes the position, so the mark watcher restarts and reports the mark at the
        // new spot; while paused it stays stopped.
        if (m_binder.getState() == LogosAudioState.PLAYING) {
            startWatchingAudioMarks();
        }
    }

    /**
     * Runs on the background HandlerThread; every message code in BackgroundMessages is handled
     * here, one at a time in queue order.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.d("LogosAudioService", "handleMessage: " + msg.what);
        switch (msg.what) {
        case BackgroundMessages.NEW_AUDIO_DATA_SOURCE:
            processAudioDataSource((AudioDataSource) msg.obj);
            break;
        case BackgroundMessages.NEW_AUDIO_REQUEST:
            processAudioRequest((AudioRequest) msg.obj);
            break;
        case BackgroundMessages.REQUEST_METADATA:
            processMetadataRequest();
            break;
        case BackgroundMessages.CHANGE_STATE:
            processNewState((LogosAudioState) msg.obj);
            break;
        case BackgroundMessages.SEEK_TO:
            // An Integer comes from the scrubber as a position; a Boolean comes from the
            // notification next and previous actions as a direction.
            Object object = msg.obj;
            if ((object instanceof Integer)) {
                processSeekTo((int) msg.obj);
            } else if (msg.obj instanceof Boolean) {
                processTrackSeek((boolean) msg.obj);
            }
            break;
        case BackgroundMessages.SEEK_BY_INCREMENT:
            processSeekByIncrement((int) msg.obj);
            break;
        case BackgroundMessages.CHANGE_SPEED:
            processPlaybackSpeedChange();
            break;
        case BackgroundMessages.MEDIA_COMPLETED:
            // The full duration is reported as the final position of the finished track.
            if (!m_destroyed && m_currentTrackInfo != null) {
                // Finished playing current track, so move on to the next one
                sendTrackChangedBroadcast(m_currentTrackInfo, m_currentTrackInfo.getDurationMilliseconds());
                // While this flag is true, processTrackInfo and the STOPPED branch skip their own
                // position report for the finished track, so it is reported once. The flag is
                // reset right after.
                m_currentTrackFinished = true;
                processNextTrack();
                m_currentTrackFinished = false;
            }
            break;
        case BackgroundMessages.MEDIA_PREPARED:
            finishProcessingTrackInfo((MediaPlayer) msg.obj);
            break;
        case BackgroundMessages.UPDATE_NOTIFICATION:
            processUpdateNotification();
            break;
        // Reached after the pause delay or right after STOPPED.
        case BackgroundMessages.IDLE:
            if (m_wakeLock.isHeld()) {
                m_wakeLock.release();
            }
            break;
        // Unknown codes return false so the Handler can handle them itself.
        default:
            return false;
        }

        return true;
    }

    /**
     * Example: at position 45000 with an increment of -30000, it seeks to 15000.
     */
    private void processSeekByIncrement(int millisecondsIncrement) {
        ThreadUtility.verifyThreadIsInBackground();
        if (!m_mediaPlayerInitialized) {
            return;
        }
        int currentPosition;
        synchronized (m_mediaPlayerLock) {
            if (m_destroyed) {
                return;
            }

            currentPosition = m_mediaPlayer.getCurrentPosition();
        }

        // processSeekTo checks the initialized flag and the destroyed flag again before seeking.
        processSeekTo(currentPosition + millisecondsIncrement);
    }

    /**
     * Ignored until the player is prepared; the seek completes asynchronously in onSeekComplete.
     */
    private void processSeekTo(int millisecondsSeekTo) {
        ThreadUtility.verifyThreadIsInBackground();
        if (!m_mediaPlayerInitialized) {
            return;
        }

        synchronized (m_mediaPlayerLock) {
            if (m_destroyed) {
                return;
            }

            m_mediaPlayer.seekTo(millisecondsSeekTo);
        }
    }

    /**
     * Advances to the next speed and wraps after the last one. The value is persisted and
     * broadcast even where speed cannot be adjusted, and then it is the unchanged speed.
     */
    private void processPlaybackSpeedChange() {
        setPlaybackSpeedIndex(m_currentPlaybackSpeedIndex + 1);
        savePersistedPlaybackSpeedAtCurrentIndex();
        sendPlaybackSpeedChangedBroadcast(getPlaybackSpeed(), getPlaybackSpeedIndex());
    }

    private void processAudioDataSource(AudioDataSource audioDataSource) {
        // Objects.equal is null-safe, so the first source is accepted. An equal source is kept
        // without being prepared again.
        if (!Objects.equal(m_audioDataSource, audioDataSource)) {
            m_audioDataSource = audioDataSource;
            m_audioDataSource.prepare();
        }
    }

    private void processAudioRequest(AudioRequest audioRequest) {
        ThreadUtility.verifyThreadIsInBackground();
        // Depends on NEW_AUDIO_DATA_SOURCE having been handled first, which onStartCommand ensures
        // by queueing it ahead of this request.
        TrackInfo trackInfo = m_audioDataSource.getTrackInfo(audioRequest);
        if (trackInfo == null) {
            Log.e("LogosAudioService", "No trackInfo for request");
            Toast.makeText(UIContextHolder.INSTANCE.getContext(),
                    getResources().getString(R.string.error_loading_audio), Toast.LENGTH_SHORT)
                    .show();
            // An unresolved request shows a toast and stops playback entirely.
            processNewState(LogosAudioState.STOPPED);
        } else {
            processTrackInfo(trackInfo, audioRequest.getForcePlay());
        }
    }

    private void processMetadataRequest() {
        ThreadUtility.verifyThreadIsInBackground();
        if (m_audioDataSource == null) {
            return;
        }

        // Prefers the current track, then the preparing one, then the interrupted one, so metadata
        // is still available during a load or after a paused load.
        TrackInfo trackInfo = m_currentTrackInfo != null
                ? m_currentTrackInfo : m_preparingTrackInfo != null
                        ? m_preparingTrackInfo : m_interruptedPreparingTrackInfo;
        if (trackInfo == null) {
            return;
        }

        sendMetadataBroadcast(m_audioDataSource.getDisplayableResourceId(), trackInfo);
    }

    private void processTrackSeek(boolean forward) {
        ThreadUtility.verifyThreadIsInBackground();
        // Uses the same fallback order as processMetadataRequest, so a track seek works while a
        // track is still loading.
        TrackInfo referenceTrackInfo = m_currentTrackInfo != null
                ? m_currentTrackInfo : m_preparingTrackInfo != null
                        ? m_preparingTrackInfo : m_interruptedPreparingTrackInfo;
        if (referenceTrackInfo == null) {
            Log.d("LogosAudioService", "Ignoring track seek because no track");
            return;
        }

        int currentPosition;
        synchronized (m_mediaPlayerLock) {
            if (m_destroyed) {
                return;
            }

            if (m_mediaPlayerInitialized) {
                currentPosition = m_mediaPlayer.getCurrentPosition();
            } else {
                // While the player is not ready, the reference track's start time is used as the
                // position.
                currentPosition = referenceTrackInfo.getStartTimeMillis();
            }
        }
        TrackInfo newTrackInfo;
        // The data source picks the neighbouring track from the index and position. A null result
        // means there is none, and nothing happens.
        if (forward) {
            newTrackInfo = m_audioDataSource.seekForwardTrack(referenceTrackInfo.getTrackIndex(),
                    currentPosition);
        } else {
            newTrackInfo = m_audioDataSource.seekBackTrack(referenceTrackInfo.getTrackIndex(),
                    currentPosition);
        }

        // forcePlay is false, yet processTrackInfo still plays the new track when the service is
        // PLAYING, through m_preparingTrackForcePlay.
        if (newTrackInfo != null) {
            Log.d("LogosAudioService", "Seeking to new track, forward = " + forward);
            processTrackInfo(newTrackInfo, false);
        }
    }

    /**
     * MEDIA_COMPLETED has checked m_currentTrackInfo for null before calling this.
     */
    private void processNextTrack() {
        ThreadUtility.verifyThreadIsInBackground();
        int lastTrackIndex = m_audioDataSource.getTrackCount() - 1;
        // Example: with 5 tracks the last index is 4. Finishing index 3 loads index 4, and
        // finishing index 4 stops.
        if (m_currentTrackInfo.getTrackIndex() < lastTrackIndex) {
            TrackInfo trackInfo = m_audioDataSource.getTrackAtIndex(m_currentTrackInfo.getTrackIndex() + 1);
            if (trackInfo == null) {
            	Log.e("LogosAudioService", "No next track");
            	Toast.makeText(UIContextHolder.INSTANCE.getContext(), getResources().getString(R.string.error_loading_audio), Toast.LENGTH_SHORT).show();
            	processNewState(LogosAudioState.STOPPED);
            } else {
            	processTrackInfo(trackInfo, false);
            }
        } else {
        	processNewState(LogosAudioState.STOPPED);
        }
    }

    /**
     * Has two paths. A different audio URL tears down the player, creates a new one, enters
     * LOADING and prepares asynchronously, and finishProcessingTrackInfo finishes the job. The
     * same URL just seeks within the file already loaded, since tracks can share a file at
     * different start times.
     */
    private void processTrackInfo(final TrackInfo trackInfo, boolean forcePlay) {
        ThreadUtility.verifyThreadIsInBackground();
        try {
            stopWatchingAudioMarks();
            // Tracks are compared by audio URL, so only a change of file triggers a reload.
            if (m_currentTrackInfo == null || !trackInfo.getAudioUrl().equals(m_currentTrackInfo.getAudioUrl())) {
            	if (m_currentTrackInfo != null && m_currentTrackFinished == false) {
                    sendTrackChangedBroadcast(m_currentTrackInfo, getCurrentAudioPosition()); // must send before resetting cached/seeked trackInfo
                }
                m_currentTrackInfo = null;
                Log.i("LogosAudioService", "setting new TrackInfo");
                // Cleared before the old player is released, so other threads checking the flag
                // stop using it.
                m_mediaPlayerInitialized = false;

                // Case-insensitive prefix test, so "https" URLs count as remote too.
                boolean isRemoteTrack = trackInfo.getAudioUrl().toLowerCase().startsWith("http");
                // A remote track without a connection skips creating a player and goes to ERROR
                // below.
                boolean hasNetworkError = isRemoteTrack && !NetworkConnectivityUtility.isConnected(this);

                synchronized (m_mediaPlayerLock) {
                    if (m_destroyed) {
                        return;
                    }

                    // The old player is released even when no new one is created.
                    if (m_mediaPlayer != null) {
                        m_mediaPlayer.release();
                    }

                    // Registers this service for every player event. onPrepared, onCompletion,
                    // onError, onSeekComplete and onInfo all feed back into the background queue
                    // or the state.
                    if (!hasNetworkError) {
                        m_mediaPlayer = new MediaPlayer();
                        m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        m_mediaPlayer.setOnPreparedListener(this);
                        m_mediaPlayer.setOnCompletionListener(this);
                        m_mediaPlayer.setOnErrorListener(this);
                        m_mediaPlayer.setOnSeekCompleteListener(this);
                        m_mediaPlayer.setOnInfoListener(this);
                    }
                }

                m_preparingTrackInfo = trackInfo;
                // Plays once ready if the request forced it or if audio was already playing, so
                // switching tracks during playback keeps playing.
                m_preparingTrackForcePlay = forcePlay || m_state == LogosAudioState.PLAYING;

                // Calls setNewState directly instead of going through processNewState. LOADING is
                // therefore set and broadcast even when already loading, and doProcessNewState's
                // empty LOADING branch is skipped.
                setNewState(LogosAudioState.LOADING);
                sendMetadataBroadcast(m_audioDataSource.getDisplayableResourceId(), trackInfo);

                if (!hasNetworkError) {
					// CAREFUL: m_mediaPlayer can be replaced or released concurrently,
					// so it is only used while holding the lock
                	sendBufferStateChangedBroadcast(true);
                    // Buffering is announced before preparation starts. finishProcessingTrackInfo
                    // or the ERROR branch announces its end.
                    synchronized (m_mediaPlayerLock) {
                        if (m_destroyed) {
                            return;
                        }

                        m_mediaPlayer.setDataSource(trackInfo.getAudioUrl());
                        // Returns at once; onPrepared later queues MEDIA_PREPARED with this
                        // player.
                        m_mediaPlayer.prepareAsync();
                    }

                    // Watch network connectivity in case our remote network connection is spotty
                    if (isRemoteTrack) {
                        // Only remote tracks are watched; a connection drop during loading leads
                        // to ERROR.
                        startWatchingNetworkConnectivityWhileLoading();
                    }
                } else {
                    Log.e("LogosAudioService", "Error loading TrackInfo - No network for remote track");
                    processNewState(LogosAudioState.ERROR);
                }
            } else {
                // Same audio file, so just seek within it
                processSeekTo(trackInfo.getStartTimeMillis());
                // On the same-file path the seek before this is ignored while the player is not
                // prepared. PLAYING is requested only when forced, and it is a no-op if already
                // playing.
                if (forcePlay) {
                    processNewState(LogosAudioState.PLAYING);
                }
            }
        } catch (IOException e) {
            // setDataSource throws IOException for a source it cannot open, which sends the
            // service to ERROR.
            Log.e("LogosAudioService", "Error loading TrackInfo", e);
            processNewState(LogosAudioState.ERROR);
        }
    }

    /**
     * Handles MEDIA_PREPARED on the background thread. A player other than the current one means a
     * newer track replaced it. A null preparing track means a pause or stop came in between. Both
     * are ignored.
     */
    private void finishProcessingTrackInfo(MediaPlayer mediaPlayer) {
        TrackInfo trackInfo;
        synchronized (m_mediaPlayerLock) {
            if (m_destroyed) {
                return;
            }

            if (mediaPlayer != m_mediaPlayer) {
                return;
            }

            trackInfo = m_preparingTrackInfo;
            if (trackInfo == null) {
                return;
            }
        }

        // Cleared so a later pause does not move this track into m_interruptedPreparingTrackInfo.
        m_preparingTrackInfo = null;

        stopWatchingNetworkConnectivityWhileLoading();

        sendBufferStateChangedBroadcast(false);

        // Applies the persisted speed to the freshly prepared player.
        if (canAdjustPlaybackSpeed()) {
            ensurePlaybackSpeedSet();
        }

        synchronized (m_mediaPlayerLock) {
            if (m_destroyed) {
                return;
            }

            // Set under the lock, so a concurrent destroy either stops this or sees the flag set
            // before it releases the player.
            m_mediaPlayerInitialized = true;
        }

        m_currentTrackInfo = trackInfo;
        // A title override applies only to the track it was set for, so each newly prepared track
        // clears it.
        setOverrideTrackTitle(null);

        processUpdateNotification();
        sendMetadataBroadcast(m_audioDataSource.getDisplayableResourceId(), trackInfo);

        // Loads asynchronously; setAlbumCover later triggers a notification refresh with the new
        // art.
        loadAlbumCover(trackInfo.getAlbumArtUrl());

        List<AudioMark> audioMarks = trackInfo.getAudioMarks();
        // Sorts the list returned by the track by ascending time, in place; the mark watcher's
        // reverse scan depends on this order.
        Collections.sort(audioMarks, new Comparator<AudioMark>() {
            @Override public int compare(AudioMark lhs, AudioMark rhs) {
                return ComparisonChain.start().compare(lhs.time, rhs.time).result();
            }
        });
        // Handed to the main thread, which is the only thread that reads or writes m_audioMarks.
        setAudioMarks(audioMarks);

        // Moves to the track's start within the file, which matters when several tracks share one
        // file.
        processSeekTo(trackInfo.getStartTimeMillis());

        if (m_destroyed) {
            return;
        }

        // Plays or pauses depending on the request. PAUSED also posts a paused notification and
        // schedules the wake-lock release.
        if (m_preparingTrackForcePlay) {
            processNewState(LogosAudioState.PLAYING);
        } else {
            processNewState(LogosAudioState.PAUSED);
        }
    }

    /**
     * The path for transitions requested on the background thread. Under STATE_LOCK it skips the
     * request if the service is destroyed or already in that state, then applies it.
     */
    private void processNewState(LogosAudioState newState) {
        synchronized (STATE_LOCK) {
            if (m_destroyed) {
                return;
            }

            if (m_state == newState) {
                return;
            }
            doProcessNewState(newState);
        }
    }

    /**
     * Can be called from any thread. It queues a CHANGE_STATE message, so transitions run one at a
     * time on the background thread.
     */
    private void updateState(LogosAudioState newState) {
        Message stateMsg = m_backgroundHandler.obtainMessage();
        stateMsg.what = BackgroundMessages.CHANGE_STATE;
        stateMsg.obj = newState;
        m_backgroundHandler.sendMessage(stateMsg);
    }

    /**
     * Moves to the error state if the network connection drops while a remote track is loading.
     * Make sure this goes with stopWatchingNetworkConnectivityWhileLoading
     */
    private void startWatchingNetworkConnectivityWhileLoading() {
        // Only a change from connected to disconnected matters; it queues ERROR rather than
        // handling it on the monitor's thread.
        m_networkConnectivityMonitor.startMonitoring(new NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener() {
            @Override
            public void onNetworkConnectivityChanged(boolean wasConnected, boolean isConnected, boolean wasWifi, boolean isWifi) {
                if (wasConnected && !isConnected) {
                    Log.e("LogosAudioService", "Error loading remote TrackInfo - No longer has network");
                    updateState(LogosAudioState.ERROR);
                }
            }
        });
    }

    /**
     * Called on pause, stop, prepare and destroy, so the monitor runs only while a remote track is
     * loading.
     */
    private void stopWatchingNetworkConnectivityWhileLoading() {
        m_networkConnectivityMonitor.stopMonitoring();
    }

    /**
     * Posted at the front of the main queue, so the watcher sees the new marks before its next
     * run.
     */
    private void setAudioMarks(final List<AudioMark> audioMarks) {
        m_uiHandler.postAtFrontOfQueue(new Runnable() {

            @Override
            public void run() {
                m_audioMarks = audioMarks;
            }
        });
    }

    /**
     * Every broadcast here is limited to this app's package through setPackage.
     */
    private void sendStateChangedBroadcast(LogosAudioState state) {
        Intent broadcastIntent = new Intent("com.solvolio.action.STATE_CHANGED");
        // The state is sent as its enum ordinal, so receivers map it back with LogosAudioState's
        // declaration order.
        broadcastIntent.putExtra("com.solvolio.extra.STATE", state.ordinal());
        broadcastIntent.setPackage(ApplicationUtility.getPackageName());
        sendBroadcast(broadcastIntent);
    }

    private void sendPlaybackSpeedChangedBroadcast(float speed, int index) {
        Intent broadcastIntent = new Intent("com.solvolio.action.PLAYBACK_SPEED_CHANGED");
        broadcastIntent.putExtra("com.solvolio.extra.PLAYBACK_SPEED", speed);
        broadcastIntent.putExtra("com.solvolio.extra.PLAYBACK_SPEED_INDEX", index);
        broadcastIntent.setPackage(ApplicationUtility.getPackageName());
        sendBroadcast(broadcastIntent);
    }

    private void sendBufferStateChangedBroadcast(boolean isBuffering) {
        Intent broadcastIntent = new Intent("com.solvolio.action.BUFFER_STATE_CHANGED");
        broadcastIntent.putExtra("com.solvolio.extra.IS_BUFFERING", isBuffering);
        broadcastIntent.setPackage(ApplicationUtility.getPackageName());
        sendBroadcast(broadcastIntent);
    }

    /**
     * Sent on each track load, on preparation and on metadata requests. The resource id comes from
     * the current data source.
     */
    private void sendMetadataBroadcast(String resourceId, TrackInfo trackInfo) {
        Intent broadcastIntent = new Intent("com.solvolio.action.METADATA_UPDATED");
        broadcastIntent.putExtra("com.solvolio.extra.TRACK_TITLE", trackInfo.getTrackTitle());
        broadcastIntent.putExtra("com.solvolio.extra.ALBUM_TITLE", trackInfo.getAlbumTitle());
        broadcastIntent.putExtra("com.solvolio.extra.DISPLAYABLE_RESOURCE_ID", resourceId);
        broadcastIntent.setPackage(ApplicationUtility.getPackageName());
        sendBroadcast(broadcastIntent);
    }

    /**
     * Sent whenever playback leaves a track, whether on pause, stop, error or switch, with the
     * current position, or on completion with the full duration.
     */
    private void sendTrackChangedBroadcast(TrackInfo trackInfo, int milliseconds) {
        Intent broadcastIntent = new Intent("com.solvolio.action.TRACK_CHANGED");
        broadcastIntent.putExtra("com.solvolio.extra.TRACK_RESOURCE_ID", trackInfo.getResourceId());
        broadcastIntent.putExtra("com.solvolio.extra.TRACK_NAME", trackInfo.getTrackName());
        broadcastIntent.putExtra("com.solvolio.extra.TRACK_MILLISECONDS", milliseconds);
        broadcastIntent.setPackage(ApplicationUtility.getPackageName());
        sendBroadcast(broadcastIntent);
    }

    /**
     * Runs on the main thread. The remaining time is duration minus position, shown with a leading
     * "-".
     */
    private void updateTimeLabels(int currentPosition, int duration) {
        String currentTime = DateUtils.formatElapsedTime((long) TimeUtility.millisecondsToSeconds(currentPosition));
        String remainingTime = DateUtils.formatElapsedTime((long) TimeUtility.millisecondsToSeconds(duration - currentPosition));
        m_timeElapsed.setText(currentTime);
        m_timeRemaining.setText("-" + remainingTime);
    }

    /**
     * The client and media-button receiver are created and registered once. The transport flags
     * are set again on every play.
     */
    private void processRegisterRemoteClient() {
        if (m_remoteControlClient == null) {
            m_remoteControlClient = new RemoteControlClient(m_mediaIntent);
            ComponentName componentName = new ComponentName(this, RemoteControlReceiver.class);
            m_audioManager.registerMediaButtonEventReceiver(componentName);
            m_audioManager.registerRemoteControlClient(m_remoteControlClient);
        }

        m_remoteControlClient.setTransportControlFlags(
            RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
            RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
            RemoteControlClient.FLAG_KEY_MEDIA_STOP);
    }

    /**
     * Called from STOPPED and from onDestroy. Afterwards the next play registers a new client.
     */
    private void processUnregisterRemoteClient() {
        ComponentName componentName = new ComponentName(this, RemoteControlReceiver.class);
        m_audioManager.unregisterMediaButtonEventReceiver(componentName);
        m_audioManager.unregisterRemoteControlClient(m_remoteControlClient);
        m_remoteControlClient = null;
    }

    // CAREFUL: access to this field must be guarded with this lock
    private volatile MediaPlayer m_mediaPlayer;
    /**
     * The field is set to null after release, so later null checks see no player.
     */
    private void releaseMediaPlayer() {
        synchronized (m_mediaPlayerLock) {
            if (m_mediaPlayer != null) {
                m_mediaPlayer.release();
                m_mediaPlayer = null;
            }
        }
    }

    // All m_mediaPlayer access and related operations should hold this
    private final Object m_mediaPlayerLock = new Object();

    /**
     * The single binder returned by every onBind. The service also calls its getState internally
     * to read m_state under the lock.
     */
    private final LogosAudioBinder m_binder = new LogosAudioBinder();

    /**
     * Broadcasts carry these values as ordinals, so their declaration order is part of what
     * receivers rely on.
     */
    public enum LogosAudioState {
        /** A track is being prepared. */
        LOADING,

        /** Audio is playing. */
        PLAYING,

        /** Audio is paused. */
        PAUSED,

        /** Playback is stopped and the player released. */
        STOPPED,

        /** Loading or playing the audio failed. */
        ERROR;
    }
}
