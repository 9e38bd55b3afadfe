package com.solvolio.digitallibrary;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

/**
 * The user's preferences: values stored as JSON under keys such as "Resource/X/MediaPosition/m1".
 */
public interface IPreferencesManager {
    /**
     * @return the boolean stored under key; false when none is stored.
     */
    boolean getPreference(String key);

    /**
     * @return the value stored under key; null when none is stored.
     */
    <T> T getPreference(String key, Class<T> valueClass);

    <T> T getPreference(String key, TypeReference<T> valueType);

    /**
     * @return the values of every key that starts with prefix, by full key.
     */
    <T> Map<String, T> getPreferencesByPrefix(String prefix, Class<T> valueClass);

    <T> Map<String, T> getPreferencesByPrefix(String prefix, TypeReference<T> valueType);

    void setPreference(String key, Object value);

    void removePreference(String key);

    /**
     * Stores the saved form of the last reading position in the resource.
     */
    void setLastPosition(String resourceId, String position);

    /**
     * @return the last reading position saved for the resource; null when none is saved.
     */
    ResourcePosition getLastPosition(Resource resource);

    void addPreferencesChangedListener(PreferencesChangedListener listener);

    void removePreferencesChangedListener(PreferencesChangedListener listener);
}
