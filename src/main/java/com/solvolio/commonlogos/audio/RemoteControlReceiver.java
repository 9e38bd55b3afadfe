/*
 * Turns media-button key presses into this app's own action intents and starts the audio service
 * with them. Only key-down events for seven key codes produce an action, and every other intent or
 * key is dropped.
 */
package com.solvolio.commonlogos.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.solvolio.utility.android.ApplicationUtility;

/**
 * Receives remote control button presses (MEDIA_BUTTON intents) and forwards them
 * as audio actions to LogosAudioService.
 */
public final class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Remote buttons are multiplexed into a single MEDIA_BUTTON intent, with the actual button number
        // appearing in the extras.
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        int keyAction = keyEvent.getAction();
        // A press delivers both a down and an up event, so acting only on ACTION_DOWN keeps each
        // press from sending its command twice.
        if (keyAction != KeyEvent.ACTION_DOWN) {
            return;
        }
        int keyCode = keyEvent.getKeyCode();
        switch (keyCode) {
            // The headset hook and play/pause both map to a toggle. intentAction is overwritten
            // here and then reused as the action name of the outgoing intent.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                intentAction = "com.solvolio.action.TOGGLE_PLAYBACK";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                intentAction = "com.solvolio.action.PLAY";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                intentAction = "com.solvolio.action.PAUSE";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                intentAction = "com.solvolio.action.STOP";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                intentAction = "com.solvolio.action.SEEK_FORWARD_TRACK";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                intentAction = "com.solvolio.action.SEEK_BACK_TRACK";
                break;
            // Unhandled keys return without starting the service.
            default:
                return;
        }

        // Redirect the intent to the audio service which has implementation.
        ComponentName mediaBrowserService = new ComponentName(context, LogosAudioService.class);
        Intent actionIntent = new Intent(intentAction);
        // With both the package and the component set, the intent is explicit and goes to
        // LogosAudioService.
        actionIntent.setPackage(ApplicationUtility.getPackageName());
        actionIntent.setComponent(mediaBrowserService);
        // startForegroundService lets the service start while the app is in the background, and
        // Android then expects the service to call startForeground promptly.
        ContextCompat.startForegroundService(context, actionIntent);
    }
}
