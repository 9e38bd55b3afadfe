/*
 * Ties a back-press handler to a lifecycle owner. On resume it registers a listener with the host
 * activity, and on pause it removes that listener, so the handler works only while the owner is
 * resumed. Both constructors reduce their call styles to a canGoBack predicate and a goBack action
 * that returns whether the press was handled.
 */
package com.solvolio.architecture

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener

class BackButtonLifecycleObserver : LifecycleObserver {
    private val activity: FragmentActivity?
    private val canGoBack: () -> Boolean
    private val goBack: () -> Boolean
    private var backButtonSubscription: Subscription? = null

    /**
     * In the simple form, back is always allowed and every press counts as handled once
     * simpleGoBack has run.
     */
    constructor(activity: FragmentActivity?, simpleGoBack: () -> Unit) {
        this.activity = activity
        this.canGoBack = { true }
        this.goBack = { simpleGoBack(); true }
    }

    constructor(activity: FragmentActivity?, canGoBack: () -> Boolean, goBackWithSuccess: () -> Boolean) {
        this.activity = activity
        this.canGoBack = canGoBack
        this.goBack = goBackWithSuccess
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        // canGoBack is checked only here, once per resume. A null activity registers nothing and
        // logs nothing.
        if (backButtonSubscription == null && canGoBack())
            activity?.let {
                activity ->
                    if (activity is IBackButtonHandler)
                    {
                        backButtonSubscription = activity.addBackButtonListener(object : IBackButtonListener {
                            override fun onBackPressed(): Boolean {
                                return goBack()
                            }

                            override fun onBackLongPressed(): Boolean {
                                return false
                            }

                        })
                    }
                    else
                        Log.w(TAG, "Failed to add back button functionality for activity ${activity.javaClass.simpleName}")
                }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        backButtonSubscription?.unsubscribe()
        // Clearing the field lets the next resume register again.
        backButtonSubscription = null
    }

    companion object {
        private const val TAG = "BackButtonLifecycleObserver"
    }
}
