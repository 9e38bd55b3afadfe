// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: the deep link found (see FirebaseDynamicLinks).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class PendingDynamicLinkData {
    private final Uri m_link;

    PendingDynamicLinkData(Uri link) {
        m_link = link;
    }

    public Uri getLink() {
        return m_link;
    }
}
