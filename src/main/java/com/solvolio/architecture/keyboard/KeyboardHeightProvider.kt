package com.solvolio.architecture.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max

/**
 * Measures the soft keyboard of the resumed activity from its window's visible frame on every
 * layout, and tells the registered observers when it shows, hides or changes height.
 */
class KeyboardHeightProvider private constructor(decorView: View) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Held weakly so a finished activity's window is never kept alive.
     */
    private val decorView = WeakReference(decorView)
    private val visibleFrame = Rect()
    private var rootHeight = 0

    /**
     * The lowest visible bottom seen at the current root height: the bottom with no keyboard.
     */
    private var fullBottom = 0

    override fun onGlobalLayout() {
        val view = decorView.get() ?: return
        view.getWindowVisibleDisplayFrame(visibleFrame)
        if (view.height != rootHeight) {
            // A new size (such as a rotation) starts the measurement over.
            rootHeight = view.height
            fullBottom = 0
        }
        fullBottom = max(fullBottom, visibleFrame.bottom)
        val coveredHeight = fullBottom - visibleFrame.bottom
        // Anything covering less than this share of the window is not a keyboard.
        val showing = coveredHeight > rootHeight * MIN_KEYBOARD_SHARE
        update(showing, if (showing) coveredHeight else keyboardHeight)
    }

    private fun attach() {
        decorView.get()?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    private fun detach() {
        decorView.get()?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    companion object {
        private const val MIN_KEYBOARD_SHARE = 0.15
        private var instance: KeyboardHeightProvider? = null
        private val observers = CopyOnWriteArrayList<(showing: Boolean, height: Int) -> Unit>()

        var keyboardShowing = false
            private set

        /**
         * The last measured keyboard height in pixels, kept while the keyboard is hidden; 0 until
         * the keyboard has shown once.
         */
        var keyboardHeight = 0
            private set

        /**
         * Starts measuring the keyboard over this activity, in place of the activity measured
         * before. Call it when the activity resumes.
         */
        fun createInstanceFor(activity: Activity) {
            instance?.detach()
            instance = KeyboardHeightProvider(activity.window.decorView).also { it.attach() }
        }

        internal fun addObserver(observer: (showing: Boolean, height: Int) -> Unit) {
            observers.add(observer)
        }

        internal fun removeObserver(observer: (showing: Boolean, height: Int) -> Unit) {
            observers.remove(observer)
        }

        private fun update(showing: Boolean, height: Int) {
            if (showing == keyboardShowing && height == keyboardHeight) return
            keyboardShowing = showing
            keyboardHeight = height
            observers.forEach { it(showing, height) }
        }
    }
}
