package com.solvolio.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Root of the workspace editor, which can run a callback once its size is first known.
 */
class WorkspaceEditorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private var measuredCallback: (() -> Unit)? = null

    /**
     * Runs callback once, just after the first measure that gives this view a size. It is posted,
     * so it runs outside the layout pass and may change the layout.
     */
    fun onMeasured(callback: () -> Unit) {
        measuredCallback = callback
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val callback = measuredCallback
        if (callback != null && measuredWidth > 0 && measuredHeight > 0) {
            measuredCallback = null
            post(callback)
        }
    }
}
