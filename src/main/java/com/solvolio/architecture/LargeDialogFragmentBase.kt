package com.solvolio.architecture

import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialogFragment

/**
 * A dialog fragment that fills the screen on phones and takes most of the screen on tablets
 * (smallest width 600dp or more), with an optional window animation.
 */
open class LargeDialogFragmentBase : AppCompatDialogFragment() {
    @StyleRes
    private var dialogAnimationStyle = 0

    /**
     * Applied to the dialog window each time the dialog starts.
     */
    fun setDialogAnimationStyle(@StyleRes animationStyle: Int) {
        dialogAnimationStyle = animationStyle
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        val metrics = resources.displayMetrics
        if (resources.configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP) {
            window.setLayout((metrics.widthPixels * TABLET_SCREEN_SHARE).toInt(), (metrics.heightPixels * TABLET_SCREEN_SHARE).toInt())
        } else {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        if (dialogAnimationStyle != 0) {
            window.setWindowAnimations(dialogAnimationStyle)
        }
    }

    companion object {
        private const val TABLET_MIN_WIDTH_DP = 600
        private const val TABLET_SCREEN_SHARE = 0.8
    }
}
