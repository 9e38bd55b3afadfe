/*
 * Shows and drives the audio service's playback from inside a layout. Each button forwards to the
 * AudioController singleton; while attached, the view binds to the service through its hosting
 * activity and listens for three broadcasts carrying state, titles and speed. refresh reads the
 * controller directly whenever the view is attached or its window becomes visible, and updateState
 * hides the whole view while stopped and keeps the time labels and seek bar connected to the
 * controller only while audio is started.
 */
package com.solvolio.commonlogos.audio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvolio.commonlogos.R;

/**
 * The controls of the audio being played: title, scrubber, previous/next track, 30 s back/forward,
 * play/pause, speed and close. Shown while the audio service is started; it follows the service's
 * state, metadata and speed broadcasts.
 */
public class AudioControlsView extends LinearLayout {
    private final TextView m_title;
    private final TextView m_subtitle;
    private final TextView m_timeElapsed;
    private final TextView m_timeRemaining;
    private final SeekBar m_seekBar;
    private final ImageButton m_playPauseButton;
    private final Button m_speedButton;
    /**
     * The activity bound in onAttachedToWindow, kept so the same one is unbound on detach; null
     * when no activity was found.
     */
    private Activity m_boundActivity;
    /**
     * True only after connectScrubber reported success; it stops a second connect and a disconnect
     * of something never connected.
     */
    private boolean m_scrubberConnected;

    private final BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.solvolio.action.STATE_CHANGED".equals(action)) {
                // A missing state extra counts as STOPPED, which hides the view.
                int ordinal = intent.getIntExtra("com.solvolio.extra.STATE", LogosAudioService.LogosAudioState.STOPPED.ordinal());
                updateState(LogosAudioService.LogosAudioState.values()[ordinal]);
            } else if ("com.solvolio.action.METADATA_UPDATED".equals(action)) {
                // A missing title extra sets null text, shown as empty.
                m_title.setText(intent.getStringExtra("com.solvolio.extra.TRACK_TITLE"));
                m_subtitle.setText(intent.getStringExtra("com.solvolio.extra.ALBUM_TITLE"));
            } else if ("com.solvolio.action.PLAYBACK_SPEED_CHANGED".equals(action)) {
                // A missing speed extra shows 1.0.
                updateSpeed(intent.getFloatExtra("com.solvolio.extra.PLAYBACK_SPEED", 1.0F));
            }
        }
    };

    public AudioControlsView(Context context) {
        this(context, null);
    }

    public AudioControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.audio_controls_view, this, true);
        m_title = findViewById(R.id.audio_controls_title);
        m_subtitle = findViewById(R.id.audio_controls_subtitle);
        m_timeElapsed = findViewById(R.id.audio_controls_time_elapsed);
        m_timeRemaining = findViewById(R.id.audio_controls_time_remaining);
        m_seekBar = findViewById(R.id.audio_controls_seek_bar);
        m_playPauseButton = findViewById(R.id.audio_controls_play_pause);
        m_speedButton = findViewById(R.id.audio_controls_speed);

        final AudioController controller = AudioController.getInstance();
        // The buttons change nothing on screen themselves; icon, enabled state and speed text
        // change only through updateState and updateSpeed.
        m_playPauseButton.setOnClickListener(v -> controller.requestTogglePlayback());
        findViewById(R.id.audio_controls_previous).setOnClickListener(v -> controller.requestSeekBackTrack());
        findViewById(R.id.audio_controls_next).setOnClickListener(v -> controller.requestSeekForwardTrack());
        findViewById(R.id.audio_controls_seek_back).setOnClickListener(v -> controller.requestSeekBackIncrement());
        findViewById(R.id.audio_controls_seek_forward).setOnClickListener(v -> controller.requestSeekForwardIncrement());
        findViewById(R.id.audio_controls_close).setOnClickListener(v -> controller.requestStop());
        m_speedButton.setOnClickListener(v -> controller.requestChangePlaybackSpeed());
        // Hidden when the service can't change speed; its text is still set below.
        m_speedButton.setVisibility(LogosAudioService.canAdjustPlaybackSpeed() ? VISIBLE : GONE);
        updateSpeed(controller.getPlaybackSpeed());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solvolio.action.STATE_CHANGED");
        filter.addAction("com.solvolio.action.METADATA_UPDATED");
        filter.addAction("com.solvolio.action.PLAYBACK_SPEED_CHANGED");
        // Registered on the view's context and unregistered on the same context in
        // onDetachedFromWindow, so it lives exactly as long as the view is attached.
        getContext().registerReceiver(m_receiver, filter);

        // With no activity in the context chain the view is not bound, and detach then skips
        // unbinding.
        Activity activity = findActivity(getContext());
        if (activity != null) {
            AudioController.getInstance().bindToAudioService(activity);
            m_boundActivity = activity;
        }
        // Reads the current state now rather than waiting for a broadcast.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes onAttachedToWindow: receiver, scrubber, then the service binding.
        getContext().unregisterReceiver(m_receiver);
        disconnectScrubber();
        if (m_boundActivity != null) {
            AudioController.getInstance().unbindFromAudioService(m_boundActivity);
            m_boundActivity = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * The service connects some time after binding, so the state is read again whenever the window
     * is shown.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE)
            refresh();
    }

    private void refresh() {
        AudioController controller = AudioController.getInstance();
        // When the controller isn't started, STOPPED hides the view and disconnects the scrubber;
        // speed and titles are left as they are.
        if (!controller.isStarted()) {
            updateState(LogosAudioService.LogosAudioState.STOPPED);
            return;
        }
        // Loading wins over playing: a controller reporting both shows LOADING, with the play icon
        // and the button disabled.
        updateState(controller.isLoading() ? LogosAudioService.LogosAudioState.LOADING
                : controller.isPlaying() ? LogosAudioService.LogosAudioState.PLAYING : LogosAudioService.LogosAudioState.PAUSED);
        updateSpeed(controller.getPlaybackSpeed());
        // Titles are set only in the receiver's metadata branch, so they are asked for here rather
        // than read.
        controller.requestMetadata();
    }

    private void updateState(LogosAudioService.LogosAudioState state) {
        boolean started = state != LogosAudioService.LogosAudioState.STOPPED;
        setVisibility(started ? VISIBLE : GONE);
        // The pause icon shows only while PLAYING; LOADING and PAUSED both show play.
        m_playPauseButton.setImageResource(state == LogosAudioService.LogosAudioState.PLAYING
                ? R.drawable.audio_notification_pause : R.drawable.audio_notification_play);
        m_playPauseButton.setEnabled(state != LogosAudioService.LogosAudioState.LOADING);
        // Connects once per started period; if connectScrubber returns false the flag stays false
        // and the next non-stopped state tries again, e.g. a failed connect on LOADING is retried
        // on PLAYING.
        if (started && !m_scrubberConnected)
            m_scrubberConnected = AudioController.getInstance().connectScrubber(m_timeElapsed, m_timeRemaining, m_seekBar);
        else if (!started)
            disconnectScrubber();
    }

    private void updateSpeed(float speed) {
        // The speed is passed as a float argument to the audio_controls_speed string.
        m_speedButton.setText(getContext().getString(R.string.audio_controls_speed, speed));
    }

    private void disconnectScrubber() {
        if (m_scrubberConnected) {
            AudioController.getInstance().disconnectScrubber(m_timeElapsed, m_timeRemaining, m_seekBar);
            m_scrubberConnected = false;
        }
    }

    private static Activity findActivity(Context context) {
        // A view's context can wrap the activity, so base contexts are unwrapped until an Activity
        // appears; reaching a context that is not a ContextWrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
