/*
 * One shared instance, reached through getInstance, writes and removes a boolean preference per
 * resource; marking resource "R" sets the key "ResourceSync/ManuallyDownloaded/R" to true, and
 * deleting removes that key.
 */
package com.solvolio.digitallibrary;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.android.ApplicationUtility;

/**
 * Keeps which resources the user downloaded by hand, as preferences under
 * "ResourceSync/ManuallyDownloaded/&lt;resource id&gt;", so the choice travels with the user's
 * settings.
 */
public final class ResourceSyncManager {
    private static final String MANUALLY_DOWNLOADED_PREFIX = "ResourceSync/ManuallyDownloaded/";
    private static final ResourceSyncManager s_instance = new ResourceSyncManager();

    public static ResourceSyncManager getInstance() {
        return s_instance;
    }

    private ResourceSyncManager() {
    }

    public void createForManuallyDownloadedResource(String resourceId) {
        getPreferencesManager().setPreference(MANUALLY_DOWNLOADED_PREFIX + resourceId, true);
    }

    /**
     * The key is removed rather than set to false, so an unmarked resource leaves no entry.
     */
    public void deleteForManuallyDownloadedResource(String resourceId) {
        getPreferencesManager().removePreference(MANUALLY_DOWNLOADED_PREFIX + resourceId);
    }

    /**
     * Looked up from the application context on every call instead of being held in a field.
     */
    private static IPreferencesManager getPreferencesManager() {
        return LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext());
    }
}
