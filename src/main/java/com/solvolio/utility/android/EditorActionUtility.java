package com.solvolio.utility.android;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

/**
 * Helpers for TextView.OnEditorActionListener.
 */
public final class EditorActionUtility {
    /**
     * Runs the action when the editor action is a submit (done, go, search, send or next) or when
     * the Enter key goes down. Both the down and up of an Enter key are consumed, so it runs once.
     * @return {@code true} if the event was handled.
     */
    public static boolean handleEnterKey(int actionId, KeyEvent event, Runnable action) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                action.run();
            }
            return true;
        }
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_NEXT:
                action.run();
                return true;
            default:
                return false;
        }
    }
}
