package com.solvolio.commonlogos.resourcedisplay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.WorkspaceControlService

/**
 * Registers a listener and sets a layout margin if it is not paginated. This prevents content from hiding
 * underneath the controls in the workspace while scrolling.
 */
class ReadingLayoutAnimator(val getHeight: () -> Float) {
    private var constraintLayout: ConstraintLayout? = null
    private var controlService: WorkspaceControlService? = null
    private var localBroadcastManager: LocalBroadcastManager? = null
    private var resourcePanelDisplay: ResourcePanelDisplay? = null // Currently not used.
    private var settingsModel: SettingsModel? = null

    /**
     * Must run before register(); until then localBroadcastManager is null and register() does
     * nothing. The settings model comes from the application context, not the given context.
     */
    fun initialize(activity: Activity, context: Context, constraintLayout: ConstraintLayout, panelDisplay: ResourcePanelDisplay) {
        this.constraintLayout = constraintLayout
        controlService = WorkspaceControlService.get(context)
        localBroadcastManager = LocalBroadcastManager.getInstance(activity)
        resourcePanelDisplay = panelDisplay
        settingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())
    }

    fun register() {
        // Guards against register() before initialize(): no receiver, no listener and no layout
        // update.
        if (localBroadcastManager == null)
            return

        val filter = IntentFilter()
        // This literal must match the action checked in controlsReceiver, or broadcasts are
        // ignored.
        filter.addAction("WorkspaceControlService.ANIMATING_CONTROLS")

        localBroadcastManager?.registerReceiver(controlsReceiver, filter)
        settingsModel?.addOnAppSettingsChangedListener(appSettingsChangedListener)

        // Applies the current control state at once rather than waiting for the next broadcast or
        // settings change.
        updateLayout()
    }

    fun unregister() {
        // Call once per register() so the receiver and the settings listener stop updating this
        // layout.
        localBroadcastManager?.unregisterReceiver(controlsReceiver)
        settingsModel?.removeOnAppSettingsChangedListener(appSettingsChangedListener)
    }

    fun updateLayout() {
        // With no control service, controls count as hidden, which gives a zero margin.
        updateLayout(controlService?.showingControls() ?: false)
    }

    fun updateLayout(showingControls: Boolean) {
        // Does nothing before initialize() or when the layout params carry no margins.
        constraintLayout?.layoutParams?.let {
            val params = it as? ViewGroup.MarginLayoutParams ?: return@let

            // If showing the controls AND it's not a paginated display, update the margin to match the toolbar display value.
            //
            // For example, if the view is paginated (so not scrolling) and showing the controls, we don't
            // slide the toolbar like we do in scrolling mode because there would be no way to scroll and reach the toolbar.
            // In that case, we ignore the margin as if it weren't even showing the controls.
            val value: Float = if (showingControls && !isPaginated()) getHeight() else 0f
            // Truncates toward zero, so a height of 56.7f gives a 56 pixel margin.
            params.topMargin = value.toInt()

            // Reassigning the params makes the view lay out again with the new margin.
            constraintLayout?.layoutParams = params
        }
    }

    private fun isPaginated(): Boolean {
        // Counts as paginated when the scrolling setting is off or no settings model is present.
        return !(settingsModel?.isScrollingReadView ?: false)
    }

    private val appSettingsChangedListener =
        object : SettingsModel.OnAppSettingsChangedListener {
            override fun onAppSettingsChanged(key: String?) {
                // Need to update the view
                if (key == ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW.name) {
                    updateLayout()
                }
            }
        }

    private val controlsReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if ("WorkspaceControlService.ANIMATING_CONTROLS" == intent.action) {
                    // Uses the state the controls are animating toward. A missing extra counts as
                    // hiding, which removes the margin.
                    updateLayout(intent.getBooleanExtra("WorkspaceControlService.EXTRA_ANIMATING_TO_SHOW_CONTROLS", false))
                }
            }
        }
}
