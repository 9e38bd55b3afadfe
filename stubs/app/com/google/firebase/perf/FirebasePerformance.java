// Stand-in for Firebase Performance Monitoring (firebase-perf): traces are timed and logged on the device
// (tag "FirebasePerformance") instead of being sent to Firebase.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {
    private static final FirebasePerformance s_instance = new FirebasePerformance();

    private FirebasePerformance() {
    }

    public static FirebasePerformance getInstance() {
        return s_instance;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
