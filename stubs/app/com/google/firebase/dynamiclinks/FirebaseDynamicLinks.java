// Stand-in for Firebase Dynamic Links (firebase-dynamic-links): reads the deep link of a long dynamic link
// (its "link" query parameter) from the intent's data on the device; short links, which only the Firebase
// service can expand, and intents without a link give no link.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks s_instance = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return s_instance;
    }

    /** Succeeds with the link's data, or with null when the intent carries no dynamic link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
        if (link == null || link.isEmpty()) {
            return Tasks.forResult(null);
        }
        Uri deepLink = Uri.parse(link);
        if (deepLink.getScheme() == null) {
            return Tasks.forException(new IllegalArgumentException("Not a deep link: " + link));
        }
        return Tasks.forResult(new PendingDynamicLinkData(deepLink));
    }
}
