package com.solvolio.utility.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Helpers for creating bitmaps.
 */
public final class BitmapUtility {
    /**
     * Decodes a drawable resource into a bitmap.
     * @return the bitmap, or null if the resource could not be decoded.
     */
    public static Bitmap createFromResource(Resources resources, int resourceId) {
        return BitmapFactory.decodeResource(resources, resourceId);
    }
}
