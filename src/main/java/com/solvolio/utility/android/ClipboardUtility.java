package com.solvolio.utility.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

/**
 * Puts text on the system clipboard.
 */
public final class ClipboardUtility {
    private static final String TAG = ClipboardUtility.class.getSimpleName();

    /**
     * Sets the primary clip to the text. Styled text is also offered as HTML so that pasting into
     * a rich editor keeps its formatting.
     * @return {@code true} if the clipboard was set.
     */
    public static boolean setPrimaryClip(CharSequence text) {
        if (text == null) {
            return false;
        }
        Context context = ApplicationUtility.getApplicationContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        ClipData clip = text instanceof Spanned
                ? ClipData.newHtmlText(null, text, Html.toHtml((Spanned) text))
                : ClipData.newPlainText(null, text);
        try {
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (RuntimeException e) {
            // Thrown, for example, when the clip is too large to pass to the clipboard service.
            Log.w(TAG, "Failed to set the clipboard", e);
            return false;
        }
    }
}
