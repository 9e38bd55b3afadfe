package com.solvolio.utility.android;

import android.view.View;

/**
 * Receives the size changes of an {@link OnSizeChangedLayout}.
 */
public interface OnSizeChangedListener {
    void onSizeChanged(View view, int width, int height, int oldWidth, int oldHeight);
}
