package com.solvolio.utility.android;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Helpers for styled text.
 */
public final class SpannableUtility {
    /**
     * Makes the first occurrence of {@code boldText} within {@code text} bold.
     * @return the styled text, or the text unchanged when {@code boldText} is empty or not found
     */
    public static CharSequence boldInText(String text, String boldText) {
        if (text == null || boldText == null || boldText.isEmpty()) {
            return text;
        }
        int start = text.indexOf(boldText);
        if (start < 0) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
