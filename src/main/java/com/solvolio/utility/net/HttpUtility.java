package com.solvolio.utility.net;

import android.os.Build;

import com.solvolio.utility.android.ApplicationUtility;

import java.util.Locale;

/**
 * Values shared by the app's HTTP requests.
 */
public final class HttpUtility {
    /**
     * Built on first use; cleared when the locale changes, since it names the locale.
     */
    private static volatile String s_userAgent;

    private HttpUtility() {
    }

    /**
     * The User-Agent header value, e.g. "com.example.reader/7.1 (Android 14; Pixel 8; en-US)".
     */
    public static String getUserAgent() {
        String userAgent = s_userAgent;
        if (userAgent == null) {
            userAgent = ApplicationUtility.getPackageName() + "/" + ApplicationUtility.getProductVersion()
                    + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; "
                    + Locale.getDefault().toLanguageTag() + ")";
            s_userAgent = userAgent;
        }
        return userAgent;
    }

    /**
     * Call after the app's locale changes, so that later requests name the new locale.
     */
    public static void onLocaleChanged() {
        s_userAgent = null;
    }
}
