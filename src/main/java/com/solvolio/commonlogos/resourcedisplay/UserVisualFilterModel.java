package com.solvolio.commonlogos.resourcedisplay;

import androidx.annotation.NonNull;

import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.VisualFilter;

import java.util.EnumSet;

/**
 * One user visual filter as applied to one resource: holds the filter made for the resource while the
 * user filter is enabled and visible there, and tells the listener when that filter's data changes.
 */
public final class UserVisualFilterModel {
    /**
     * Hears the changes of a user visual filter model.
     */
    public interface UserVisualFilterChangeListener {
        /** The filter's data changed, so the marked-up content must be drawn again. */
        void onVisualFilterContentChanged();

        /** The user filter was turned on or off, so the model must be updated. */
        void onUserVisualFilterSettingsChanged(@NonNull UserVisualFilterModel model);
    }

    private final UserVisualFilter m_userVisualFilter;
    private final String m_resourceId;
    private final EnumSet<ResourceDisplaySettings.DisplayFeature> m_displayFeatures;
    private final UserVisualFilterChangeListener m_listener;
    private VisualFilter m_visualFilter;
    private boolean m_closed;

    public UserVisualFilterModel(UserVisualFilter userVisualFilter, String resourceId,
                                 EnumSet<ResourceDisplaySettings.DisplayFeature> displayFeatures,
                                 UserVisualFilterChangeListener listener) {
        m_userVisualFilter = userVisualFilter;
        m_resourceId = resourceId;
        m_displayFeatures = displayFeatures;
        m_listener = listener;
    }

    public UserVisualFilter getUserVisualFilter() {
        return m_userVisualFilter;
    }

    /** The filter for the resource, or null while the user filter is off or not shown for it. */
    public synchronized VisualFilter getVisualFilter() {
        return m_visualFilter;
    }

    /**
     * Makes or drops the resource's filter to match whether the user filter is on and shown for the
     * resource; true when the filter changed.
     */
    public synchronized boolean updateVisualFilter() {
        if (m_closed)
            return false;
        boolean wanted = m_userVisualFilter.isEnabled() && m_userVisualFilter.isVisibleForResource(m_resourceId,
            m_displayFeatures != null ? m_displayFeatures : EnumSet.noneOf(ResourceDisplaySettings.DisplayFeature.class));
        if (wanted == (m_visualFilter != null))
            return false;
        if (wanted) {
            m_visualFilter = m_userVisualFilter.createVisualFilterForResource(m_resourceId);
            if (m_visualFilter == null)
                return false;
            m_visualFilter.setOnDataModifiedListener(m_listener::onVisualFilterContentChanged);
        } else {
            m_visualFilter.close();
            m_visualFilter = null;
        }
        return true;
    }

    public synchronized void close() {
        m_closed = true;
        if (m_visualFilter != null) {
            m_visualFilter.close();
            m_visualFilter = null;
        }
    }

    @Override
    public String toString() {
        return "UserVisualFilterModel(" + m_userVisualFilter.getName() + ", " + m_resourceId + ")";
    }
}
