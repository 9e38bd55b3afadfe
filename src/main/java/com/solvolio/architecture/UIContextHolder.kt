package com.solvolio.architecture

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.solvolio.utility.android.ApplicationUtility
import java.lang.ref.WeakReference

/**
 * UIContextHolder
 *
 * A relatively dirty singleton utility to ensure we always have a UI context
 * available for display elements. We assume the last active activity to be onCreate
 * or onResume is the one that owns the UI and so will provide a subscriber
 * that keeps track of the last active activity.
 *
 * Retrieving the UI context will return the last active activity foregrounded,
 * or the application context.
 *
 * Currently, this should be called only from the main thread to keep it thread
 * safe. If background services need to read or manipulate the currentContext,
 * we may need to add a synchronization.
 */
object UIContextHolder {

    /**
     * Held weakly so the holder never keeps a finished activity alive; a collected activity reads
     * as null.
     */
    private var currentContext: WeakReference<Context>? = null

    /**
     * UIContextHolder.getContext
     *
     * Return the currently active context from the UI if one exists; otherwise, don't
     * return any reference but return the context of the application itself.
     */
    val context: Context
        get() {
            // Falls back to the application context when no activity is recorded, or it was
            // stopped or collected.
            currentContext?.get()?.let {
                return it
            }

            return ApplicationUtility.getApplicationContext()
        }

    /**
     * ActivityLifecycleObserver
     *
     * A simple observer to attach to an activity's lifecycle to keep a
     * reference to the activity in use.
     */
    class ActivityLifecycleObserver(val activity: Activity) : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun create() {
            Log.d(TAG, "Setting UI Context onCreate : ${activity.javaClass.simpleName}")
            currentContext = WeakReference(activity)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun resume() {
            Log.d(TAG, "Setting UI Context onResume: ${activity.javaClass.simpleName}")
            // Resume reclaims the slot, so after switching back the most recently resumed activity
            // wins.
            currentContext = WeakReference(activity)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun stop() {
            Log.d(TAG, "Releasing UI Context: ${activity.javaClass.simpleName}")
            // Clears only when this activity still owns the slot; a newer activity that resumed
            // before this one stopped keeps its reference.
            if (currentContext?.get() == activity) {
                currentContext = null
                Log.w(TAG, "UI Context is temporarily null so application context will be used")
            }
        }
    }

    private const val TAG = "UIContextHolder"
}
