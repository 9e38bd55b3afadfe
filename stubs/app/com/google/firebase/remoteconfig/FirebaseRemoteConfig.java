// Stand-in for Firebase Remote Config (firebase-config): there is no remote side here, so every value is the
// in-app default the app sets.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig s_instance = new FirebaseRemoteConfig();

    private final Map<String, Object> m_defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return s_instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        m_defaults.clear();
        m_defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    /** The value as a boolean: true for "true", "1", "yes", "on" and the like; false otherwise or when unset. */
    public synchronized boolean getBoolean(String key) {
        Object value = m_defaults.get(key);
        if (value == null) {
            return false;
        }
        String text = value.toString().trim().toLowerCase(java.util.Locale.ROOT);
        return text.equals("true") || text.equals("1") || text.equals("yes") || text.equals("y") || text.equals("on");
    }
}
