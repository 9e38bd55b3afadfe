/*
 * Writes every preference as a JSON string under its key and reads it back with JsonUtility, for
 * either a Class or a TypeReference. Each set or remove is committed with apply and then reported
 * to every registered listener, passing the key. Last reading positions are stored as strings
 * under per-resource keys and turned back into positions by the resource.
 */
package com.solvolio.digitallibrary;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.solvolio.utility.JsonUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's preferences, each value kept as JSON in the "Preferences" shared preferences.
 * Listeners are told on the thread that made the change.
 */
public final class PreferencesManager implements IPreferencesManager {
    private final SharedPreferences m_preferences;
    /**
     * Copy-on-write, so a listener may add or remove listeners during notification without a
     * ConcurrentModificationException; a listener added twice is called twice.
     */
    private final List<PreferencesChangedListener> m_listeners = new CopyOnWriteArrayList<>();

    public PreferencesManager(Context context) {
        // Only the SharedPreferences from the application context is kept, not the passed context.
        m_preferences = context.getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    }

    @Override
    public boolean getPreference(String key) {
        Boolean value = getPreference(key, Boolean.class);
        // A missing key reads as false.
        return value != null && value;
    }

    @Override
    public <T> T getPreference(String key, Class<T> valueClass) {
        String json = m_preferences.getString(key, null);
        return json == null ? null : JsonUtility.fromJson(json, valueClass);
    }

    @Override
    public <T> T getPreference(String key, TypeReference<T> valueType) {
        String json = m_preferences.getString(key, null);
        return json == null ? null : JsonUtility.fromJson(json, valueType);
    }

    @Override
    public <T> Map<String, T> getPreferencesByPrefix(String prefix, Class<T> valueClass) {
        Map<String, T> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : m_preferences.getAll().entrySet()) {
            // Keys are returned whole, prefix included; entries whose stored value is not a String
            // are skipped rather than parsed.
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String)
                values.put(entry.getKey(), JsonUtility.fromJson((String) entry.getValue(), valueClass));
        }
        return values;
    }

    @Override
    public <T> Map<String, T> getPreferencesByPrefix(String prefix, TypeReference<T> valueType) {
        Map<String, T> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : m_preferences.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String)
                values.put(entry.getKey(), JsonUtility.fromJson((String) entry.getValue(), valueType));
        }
        return values;
    }

    @Override
    public void setPreference(String key, Object value) {
        // apply writes to disk later but updates the in-memory values first, so a listener reading
        // the key sees the new value.
        m_preferences.edit().putString(key, JsonUtility.toJson(value)).apply();
        // Listeners are told even when the value did not change.
        notifyChanged(key);
    }

    @Override
    public void removePreference(String key) {
        m_preferences.edit().remove(key).apply();
        notifyChanged(key);
    }

    @Override
    public void setLastPosition(String resourceId, String position) {
        // Resource id ABC gives the key "Resource/ABC/LastPosition"; the position string is stored
        // JSON-encoded like any value.
        setPreference("Resource/" + resourceId + "/LastPosition", position);
    }

    @Override
    public ResourcePosition getLastPosition(Resource resource) {
        String position = getPreference("Resource/" + resource.getResourceId() + "/LastPosition", String.class);
        // Turning the string back into a position is left to the resource.
        return position == null ? null : resource.loadPositionFromString(position);
    }

    @Override
    public void addPreferencesChangedListener(PreferencesChangedListener listener) {
        m_listeners.add(listener);
    }

    @Override
    public void removePreferencesChangedListener(PreferencesChangedListener listener) {
        m_listeners.remove(listener);
    }

    private void notifyChanged(String key) {
        // Listeners run in the order they were added; one that throws stops the rest and the
        // exception reaches the caller of set or remove.
        for (PreferencesChangedListener listener : m_listeners)
            listener.onPreferencesChanged(this, key);
    }
}
