package com.solvolio.utility.android;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public final class WindowUtility {
    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showSoftKeyboard(Context context, View view) {
        InputMethodManager imm = getInputMethodManager(context);
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the soft keyboard from the window. Does nothing if the context or window is null.
     */
    public static void hideSoftKeyboard(Context context, Window window) {
        InputMethodManager imm = getInputMethodManager(context);
        if (imm == null || window == null) {
            return;
        }
        View view = window.getCurrentFocus();
        if (view == null) {
            view = window.getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
