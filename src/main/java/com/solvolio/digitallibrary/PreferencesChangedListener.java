package com.solvolio.digitallibrary;

/**
 * Told about each preference that is set or removed.
 */
public interface PreferencesChangedListener {
    void onPreferencesChanged(IPreferencesManager preferencesManager, String key);
}
