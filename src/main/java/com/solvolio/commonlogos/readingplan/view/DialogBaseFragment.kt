/*
 * Dialog-hosted counterpart of BaseFragment that handles its own toolbar, errors and progress
 * instead of forwarding them to a parent. Its layout must contain both R.id.toolbar and
 * R.id.loading_progress, because both fields are lateinit and are assigned in onViewCreated. The
 * back button is configured in onResume and released in onPause. Progress display is
 * reference-counted, so overlapping loads keep the bar shown until each one has finished.
 */
package com.solvolio.commonlogos.readingplan.view

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import com.solvolio.architecture.LargeDialogFragmentBase
import com.solvolio.architecture.ToolbarManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.readingplan.viewinterface.ICommonView

open class DialogBaseFragment : LargeDialogFragmentBase(), ICommonView {
    /**
     * Number of outstanding show requests. For example, the calls true, true, false leave it at 1,
     * so the bar stays visible.
     */
    private var progressVisibleCounter: Int = 0

    @Suppress("LateinitUsage")
    private lateinit var loadingProgress: ProgressBar

    @Suppress("LateinitUsage")
    protected lateinit var toolbarManager: ToolbarManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AppCompatDialog(activity, theme).apply { setCanceledOnTouchOutside(true) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbarManager = ToolbarManager(toolbar, requireActivity())

        loadingProgress = view.findViewById(R.id.loading_progress)
    }

    override fun onResume() {
        super.onResume()

        // Paired with unconfigureBackButton in onPause.
        toolbarManager.configureBackButton()
    }

    override fun onPause() {
        super.onPause()

        toolbarManager.unconfigureBackButton()
    }

    override fun showError(msg: String) {
        Log.w("DialogBaseFragment", "Error occurred showing Reading Plan view")
        // The fragment stays on screen and shows the message as a short toast.
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    override fun progressBarVisible(visible: Boolean) {
        // The count changes on the calling thread, and extra false calls can drive it below zero.
        progressVisibleCounter += if (visible) 1 else -1

        // If the fragment is detached, the visibility update is skipped but the count has still
        // changed.
        activity?.runOnUiThread {
            loadingProgress.visibility = if (progressVisibleCounter > 0) View.VISIBLE else View.GONE
        }
    }

    protected fun showHomeAsUp(
        homeAsUp: Boolean,
        useXinsteadOfBackArrow: Boolean = true,
        navigateUp: () -> Unit
    ) {
        // The kebab menu is never shown for dialogs.
        toolbarManager.showHomeAsUp(homeAsUp, useXinsteadOfBackArrow, false, navigateUp)
    }

    companion object
}
