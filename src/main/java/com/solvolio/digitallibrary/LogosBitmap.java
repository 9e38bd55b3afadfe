package com.solvolio.digitallibrary;

import android.graphics.Bitmap;

/**
 * A picture of a resource as the native engine decodes it.
 */
public final class LogosBitmap {
    private final Bitmap m_bitmap;

    public LogosBitmap(Bitmap bitmap) {
        m_bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return m_bitmap;
    }
}
