package com.solvolio.utility.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Starts activities of other apps.
 */
public final class IntentUtility {
    private static final String TAG = IntentUtility.class.getSimpleName();

    /**
     * Opens the URL in the user's browser. A null context falls back to the application context.
     * @return {@code true} if an activity was started for the URL.
     */
    public static boolean openUrlInBrowser(Context context, String url) {
        if (context == null) {
            context = ApplicationUtility.getApplicationContext();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Outside an activity, starting another activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity can open " + url, e);
            return false;
        }
    }
}
