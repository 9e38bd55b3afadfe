// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks), as the Firebase stand-ins return it:
// an already finished result or failure, handed to listeners on the main thread. Only the members the app calls.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {
    private final TResult m_result;
    private final Exception m_exception;

    Task(TResult result, Exception exception) {
        m_result = result;
        m_exception = exception;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        if (m_exception == null) {
            post(activity, () -> listener.onSuccess(m_result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (m_exception != null) {
            post(activity, () -> listener.onFailure(m_exception));
        }
        return this;
    }

    // Listeners bound to an activity are dropped once it is finishing.
    private static void post(Activity activity, Runnable call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || !activity.isFinishing()) {
                call.run();
            }
        });
    }
}
