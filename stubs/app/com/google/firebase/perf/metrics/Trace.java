// Stand-in for Firebase Performance's Trace: times start to stop and logs the duration with the attributes
// (see FirebasePerformance).
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Trace {
    private final String m_name;
    private final Map<String, String> m_attributes = new LinkedHashMap<>();
    private long m_startMillis = -1;
    private long m_stopMillis = -1;

    public Trace(String name) {
        m_name = name;
    }

    public void start() {
        if (m_startMillis < 0) {
            m_startMillis = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        if (m_startMillis >= 0 && m_stopMillis < 0) {
            m_stopMillis = SystemClock.elapsedRealtime();
            Log.i("FirebasePerformance", "Trace " + m_name + ": " + (m_stopMillis - m_startMillis) + " ms " + m_attributes);
        }
    }

    /**
     * Kept here even after stop or past five; Firebase Performance ignores such attributes.
     */
    public void putAttribute(String attribute, String value) {
        m_attributes.put(attribute, value);
    }
}
