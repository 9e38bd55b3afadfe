package com.solvolio.commonlogos

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import com.solvolio.architecture.UIContextHolder
import com.solvolio.utility.android.ApplicationUtility

/**
 * The application: sets up ApplicationUtility, counts the app's live screens and lets
 * UIContextHolder follow the screen in front.
 */
open class OurApp : Application() {
    private var aliveActivityCount = 0

    override fun onCreate() {
        super.onCreate()
        ApplicationUtility.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is LifecycleOwner) {
                    aliveActivityCount++
                    activity.lifecycle.addObserver(UIContextHolder.ActivityLifecycleObserver(activity))
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is LifecycleOwner) {
                    aliveActivityCount--
                }
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /**
     * The app's screens (lifecycle-aware activities) that were created and not yet destroyed. The
     * plain launcher activity is not counted, so it can ask while it starts.
     */
    fun getAliveActivityCount(): Int = aliveActivityCount
}
