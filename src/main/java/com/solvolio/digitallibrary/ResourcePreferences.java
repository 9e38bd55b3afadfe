/*
 * Stores per-resource view state through a preferences manager, under keys
 * Resource/id/IsToggleExpanded/toggleId and Resource/id/MediaPosition/mediaId. The last reading
 * position goes through a separate manager call keyed by the resource ID, which stores the
 * position's saved string.
 */
package com.solvolio.digitallibrary;

public final class ResourcePreferences {
    private final IPreferencesManager m_prefsManager;
    private final String m_resourcePreferencePrefix;
    private final String m_isToggleExpandedPrefix;
    private final String m_mediaPositionPreferencePrefix;
    private final String m_resourceId;

    public ResourcePreferences(final IPreferencesManager prefsManager,
                               final String resourceId) {
        m_resourceId = resourceId;
        m_resourcePreferencePrefix = "Resource/" + resourceId + "/";
        m_isToggleExpandedPrefix = m_resourcePreferencePrefix + "IsToggleExpanded/";
        m_mediaPositionPreferencePrefix = m_resourcePreferencePrefix + "MediaPosition/";
        m_prefsManager = prefsManager;
    }

    public boolean isToggleExpanded(String toggleId) {
        String preferenceKey = m_isToggleExpandedPrefix + toggleId;
        return m_prefsManager.getPreference(preferenceKey);
    }

    public void setToggleExpanded(String toggleId, boolean isExpanded) {
        String preferenceKey = m_isToggleExpandedPrefix + toggleId;
        m_prefsManager.setPreference(preferenceKey, isExpanded);

        // Collapsing writes false and then removes the key, so only expanded toggles keep an
        // entry.
        if (!isExpanded) {
            m_prefsManager.removePreference(preferenceKey);
        }
    }

    public int getMediaPosition(String mediaId) {
        String preferenceKey = m_mediaPositionPreferencePrefix + mediaId;
        Integer presetPosition = m_prefsManager.getPreference(preferenceKey, Integer.class);
        // A missing entry reads as position 0 milliseconds.
        if (presetPosition == null) {
            return 0;
        }

        return presetPosition.intValue();
    }

    public void setMediaPosition(String mediaId, int positionOffsetMilliseconds) {
        String preferenceKey = m_mediaPositionPreferencePrefix + mediaId;
        m_prefsManager.setPreference(preferenceKey, positionOffsetMilliseconds);
    }

    public void setLastResourcePosition(ResourcePosition position) {
        // saveToString takes the resource's lock while building the string.
        m_prefsManager.setLastPosition(m_resourceId, position.saveToString());
    }
}
