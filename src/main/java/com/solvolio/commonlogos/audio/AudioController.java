/*
 * Process-wide singleton through which UI code drives the audio playback service. State queries,
 * the current source, playback speed and scrubber hookup all go through a binder captured when an
 * activity binds to the service. While no binder is held they fall back to defaults such as null,
 * false or 1.0. Playback commands take a different path: they are explicit service-start intents
 * carrying an action string, so they work whether or not a binding exists. Broadcasts scoped to
 * the app's package announce title overrides and the end of playback. Binding is asynchronous, so
 * queries return live values only after the connection callback has fired.
 */
package com.solvolio.commonlogos.audio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvolio.utility.android.ApplicationUtility;

public final class AudioController implements IAudioController {
    /**
     * Created eagerly at class load. The private constructor keeps this the only instance.
     */
    private static final AudioController s_instance = new AudioController();
    /**
     * Set and cleared only by the connection callbacks below, and null whenever no service is
     * connected. Every reader copies it into a local first, so a disconnect between the null check
     * and the call cannot produce a null dereference.
     */
    private LogosAudioService.LogosAudioBinder m_binder;
    /**
     * One connection object is shared by every bind and unbind. Android matches unbindService to
     * the same connection instance.
     */
    private final ServiceConnection m_serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            m_binder = null;
        }

        // Stores the binder, then immediately hands it the read-along manager's mark listener, so
        // audio marks are delivered from the first moment of the connection.
        public void onServiceConnected(ComponentName name, IBinder service) {
            m_binder = (LogosAudioService.LogosAudioBinder)service;
            m_binder.setAudioMarkListener(ReadAlongResourceManager.getInstance().getAudioMarkListener());
        }
    };

    public static AudioController getInstance() {
        return s_instance;
    }

    private AudioController() {
    }

    /**
     * Uses an explicit component plus the app's package as the bind target. The call returns
     * before the connection exists, so m_binder stays null until onServiceConnected runs.
     */
    public void bindToAudioService(Activity activity) {
        ComponentName name = new ComponentName(activity, LogosAudioService.class);
        Intent bindIntent = new Intent();
        bindIntent.setComponent(name);
        bindIntent.setPackage(ApplicationUtility.getPackageName());
        activity.bindService(bindIntent, this.m_serviceConnection, 1);
    }

    /**
     * Must be paired with an earlier bindToAudioService on the same activity, because Android
     * throws when asked to unbind a connection it does not hold.
     */
    public void unbindFromAudioService(Activity activity) {
        activity.unbindService(this.m_serviceConnection);
    }

    public AudioDataSource getCurrentAudioDataSource() {
        LogosAudioService.LogosAudioBinder binder = this.m_binder;
        return binder != null ? binder.getAudioDataSource() : null;
    }

    /**
     * True for any state except STOPPED, so it includes LOADING as well as PLAYING.
     */
    public boolean isStarted() {
        LogosAudioService.LogosAudioBinder binder = this.m_binder;
        return binder != null && binder.getState() != LogosAudioService.LogosAudioState.STOPPED;
    }

    public boolean isLoading() {
        LogosAudioService.LogosAudioBinder binder = this.m_binder;
        return binder != null && binder.getState() == LogosAudioService.LogosAudioState.LOADING;
    }

    public boolean isPlaying() {
        LogosAudioService.LogosAudioBinder binder = this.m_binder;
        return binder != null && binder.getState() == LogosAudioService.LogosAudioState.PLAYING;
    }

    /**
     * Reports normal speed, 1.0, while no service is connected.
     */
    public float getPlaybackSpeed() {
        LogosAudioService.LogosAudioBinder binder = this.m_binder;
        return binder != null ? binder.getPlaybackSpeed() : 1.0F;
    }

    /**
     * Returns false without touching the views when no binder is held. Otherwise the service takes
     * over the two text views and the seek bar.
     */
    public boolean connectScrubber(TextView t1, TextView t2, SeekBar seekBar) {
        LogosAudioService.LogosAudioBinder binder = this.m_binder;
        if (binder == null) {
            return false;
        } else {
            binder.connectScrubber(t1, t2, seekBar);
            return true;
        }
    }

    public void disconnectScrubber(TextView t1, TextView t2, SeekBar seekBar) {
        LogosAudioService.LogosAudioBinder binder = this.m_binder;
        if (binder != null) {
            binder.disconnectScrubber(t1, t2, seekBar);
        }

    }

    /**
     * setPackage limits delivery to receivers inside this app.
     */
    public void broadcastOverrideTitle(String overrideTitle, String overrideTitleLong) {
        Intent intent = new Intent("OverrideAudioTitle");
        intent.putExtra("OverrideTitle", overrideTitle);
        intent.putExtra("OverrideTitleLong", overrideTitleLong);
        intent.setPackage(ApplicationUtility.getPackageName());
        ApplicationUtility.getApplicationContext().sendBroadcast(intent);
    }

    public void broadcastAudioFinished() {
        Intent intent = new Intent("AudioFinished");
        intent.setPackage(ApplicationUtility.getPackageName());
        ApplicationUtility.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Starts the service directly rather than going through the binder, so it works even when
     * unbound. Both objects travel as Parcelable extras, which is why AudioDataSource and
     * AudioRequest are Parcelable.
     */
    public void requestNavigation(AudioDataSource audioDataSource, AudioRequest audioRequest) {
        ComponentName cn = new ComponentName(ApplicationUtility.getApplicationContext(), LogosAudioService.class);
        Intent audioNavIntent = new Intent("com.solvolio.action.NAVIGATE_AUDIO");
        audioNavIntent.putExtra("com.solvolio.extra.AUDIO_DATA_SOURCE", audioDataSource);
        audioNavIntent.putExtra("com.solvolio.extra.AUDIO_REQUEST", audioRequest);
        audioNavIntent.setPackage(ApplicationUtility.getPackageName());
        audioNavIntent.setComponent(cn);
        ApplicationUtility.getApplicationContext().startService(audioNavIntent);
    }

    /**
     * The only request that catches IllegalStateException. startService can throw it when the app
     * is not currently allowed to start services, and here that case is logged and ignored instead
     * of crashing.
     */
    public void requestMetadata() {
        try {
            this.sendIntent("com.solvolio.action.REQUEST_METADATA");
        } catch (IllegalStateException e) {
            Log.w("AudioController", "Error trying to request metadata - possibly trying to sendIntent while in background, which should not happen", e);
        }

    }

    /**
     * Each request method below only picks the action string. sendIntent builds and sends the
     * intent.
     */
    public void requestTogglePlayback() {
        this.sendIntent("com.solvolio.action.TOGGLE_PLAYBACK");
    }

    public void requestPlay() {
        this.sendIntent("com.solvolio.action.PLAY");
    }

    public void requestStop() {
        this.sendIntent("com.solvolio.action.STOP");
    }

    public void requestSeekForwardTrack() {
        this.sendIntent("com.solvolio.action.SEEK_FORWARD_TRACK");
    }

    public void requestSeekBackTrack() {
        this.sendIntent("com.solvolio.action.SEEK_BACK_TRACK");
    }

    public void requestSeekForwardIncrement() {
        this.sendIntent("com.solvolio.action.SEEK_FORWARD_INCREMENT");
    }

    public void requestSeekBackIncrement() {
        this.sendIntent("com.solvolio.action.SEEK_BACK_INCREMENT");
    }

    public void requestChangePlaybackSpeed() {
        this.sendIntent("com.solvolio.action.PLAYBACK_SPEED_CHANGE_REQUESTED");
    }

    /**
     * Does nothing when unbound. onServiceConnected installs the read-along listener on each new
     * connection anyway.
     */
    protected void setAudioMarkListener(AudioMarkListener listener) {
        LogosAudioService.LogosAudioBinder binder = this.m_binder;
        if (binder != null) {
            binder.setAudioMarkListener(listener);
        }

    }

    /**
     * Builds an explicit intent carrying only an action and no extras. startService creates the
     * service if needed and delivers the action to it.
     */
    private void sendIntent(String intentAction) {
        Context context = ApplicationUtility.getApplicationContext();
        ComponentName cn = new ComponentName(context, LogosAudioService.class);
        Intent serviceIntent = new Intent(intentAction);
        serviceIntent.setPackage(ApplicationUtility.getPackageName());
        serviceIntent.setComponent(cn);
        context.startService(serviceIntent);
    }
}
