// Stand-in for the device's media player where Robolectric's ShadowMediaPlayer leaves a native call unanswered:
// getPlaybackParams returns the parameters last set (speed 1 at first), as the platform's player does; and a started
// player's position moves on while the app asks for it (each ask takes the device a millisecond), as a device's clock
// does, where Robolectric's stands still while the main thread runs (an app polling the position with no delay would spin).
package com.solvolio.device

import android.media.MediaPlayer
import android.media.PlaybackParams
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@Implements(MediaPlayer::class)
class DeviceMediaPlayer : ShadowMediaPlayer() {
    private var params: PlaybackParams = PlaybackParams().setSpeed(1f)

    @Implementation
    protected fun getPlaybackParams(): PlaybackParams = params

    @Implementation
    protected fun setPlaybackParams(params: PlaybackParams) {
        this.params = params
    }

    @Implementation
    override fun getCurrentPosition(): Int {
        if (state == State.STARTED) ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        return super.getCurrentPosition()
    }
}
