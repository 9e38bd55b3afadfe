package com.solvolio.architecture

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.solvolio.commonlogos.R
import java.lang.ref.WeakReference

/**
 * A bar with a line of text and a close button. Declared in a layout it shows and hides when told;
 * made by [makeToast] it is added at the bottom of a screen and hides itself after a few seconds.
 * The close button hides the bar and then calls [closeListener].
 */
class LogosMessagebar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val textView: TextView
    private val closeButton: View
    private var isToast = false
    private val hideRunnable = Runnable { hide() }

    var text: CharSequence
        get() = textView.text
        set(value) {
            textView.text = value
        }

    var closeListener: View.OnClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.logos_messagebar, this, true)
        textView = findViewById(R.id.messagebar_text)!!
        closeButton = findViewById(R.id.messagebar_close)!!
        closeButton.setOnClickListener {
            hide()
            closeListener?.onClick(it)
        }
    }

    /**
     * Raises the bar by this many pixels above the bottom of its place, for example to sit on top
     * of the soft keyboard.
     */
    fun setHeightOverride(height: Int) {
        translationY = -height.toFloat()
    }

    fun show() {
        visibility = View.VISIBLE
        if (isToast) {
            removeCallbacks(hideRunnable)
            postDelayed(hideRunnable, TOAST_DURATION_MILLIS)
        }
    }

    /**
     * A toast also leaves its parent, so it can't be shown again.
     */
    fun hide() {
        removeCallbacks(hideRunnable)
        visibility = View.GONE
        if (isToast) {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    companion object {
        private const val TOAST_DURATION_MILLIS = 4000L

        /**
         * The latest toast of each worksheet section (null for toasts outside one): a new toast hides
         * the one before it.
         */
        private val toastsBySection = HashMap<String?, WeakReference<LogosMessagebar>>()

        /**
         * A toast at the bottom of the activity's content. If context has no activity, the bar is
         * not attached and shows nothing.
         */
        fun makeToast(context: Context, text: CharSequence): LogosMessagebar {
            val content = findActivity(context)?.findViewById<ViewGroup>(android.R.id.content)
            return createToast(content, context, text, null, true)
        }

        /**
         * A toast at the bottom of the screen area that holds parent: the nearest coordinator
         * layout or the activity content around it.
         */
        fun makeToast(
            parent: ViewGroup,
            context: Context,
            text: CharSequence,
            worksheetSectionId: String?,
            showCloseButton: Boolean
        ): LogosMessagebar = createToast(findToastParent(parent), context, text, worksheetSectionId, showCloseButton)

        private fun createToast(
            parent: ViewGroup?,
            context: Context,
            text: CharSequence,
            worksheetSectionId: String?,
            showCloseButton: Boolean
        ): LogosMessagebar {
            toastsBySection[worksheetSectionId]?.get()?.hide()
            val messagebar = LogosMessagebar(context).apply {
                isToast = true
                this.text = text
                closeButton.visibility = if (showCloseButton) View.VISIBLE else View.GONE
                visibility = View.GONE
            }
            toastsBySection[worksheetSectionId] = WeakReference(messagebar)
            when (parent) {
                is CoordinatorLayout -> parent.addView(messagebar, CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.BOTTOM })
                is FrameLayout -> parent.addView(messagebar, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            }
            return messagebar
        }

        /**
         * Walks up from view to the nearest coordinator layout, else the activity content, else the
         * outermost frame layout.
         */
        private fun findToastParent(view: View): ViewGroup? {
            var current: View? = view
            var frame: FrameLayout? = null
            while (current != null) {
                if (current is CoordinatorLayout) return current
                if (current is FrameLayout) {
                    if (current.id == android.R.id.content) return current
                    frame = current
                }
                current = current.parent as? View
            }
            return frame
        }

        private fun findActivity(context: Context): Activity? {
            var current: Context? = context
            while (current is ContextWrapper) {
                if (current is Activity) return current
                current = current.baseContext
            }
            return null
        }
    }
}
