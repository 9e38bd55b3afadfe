package com.solvolio.utility.android;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers for views.
 */
public final class ViewUtility {
    /**
     * A context menu listener that adds no items, for views that must not show their parent's context menu.
     */
    public static final View.OnCreateContextMenuListener EMPTY_CONTEXT_MENU_LISTENER =
            (menu, view, menuInfo) -> { };

    /**
     * Focuses the view and shows the soft keyboard (input method) for it.
     */
    public static void showIme(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the soft keyboard (input method) from the view's window.
     */
    public static void hideIme(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
