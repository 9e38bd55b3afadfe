/*
 * Forwards each size change the framework reports to at most one listener, after FrameLayout's own
 * handling runs.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that reports its size changes to a listener.
 */
public class OnSizeChangedLayout extends FrameLayout {
    /**
     * Holds at most one listener at a time; setting a new one replaces the previous one.
     */
    private OnSizeChangedListener m_onSizeChangedListener;

    public OnSizeChangedLayout(Context context) {
        super(context);
    }

    public OnSizeChangedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnSizeChangedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the listener, or clears it when null.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        m_onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The superclass runs first, so the listener is called only after FrameLayout has handled
        // the new size.
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Size changes that arrive while no listener is set are dropped, not queued.
        if (m_onSizeChangedListener != null) {
            // Passing this layout as the view lets one listener serve several layouts and tell
            // them apart.
            m_onSizeChangedListener.onSizeChanged(this, width, height, oldWidth, oldHeight);
        }
    }
}
