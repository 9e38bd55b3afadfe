package com.solvolio.utility.android;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Helpers for menu items.
 */
public final class MenuItemUtility {
    /**
     * Loads a drawable for a menu item icon. The drawable is mutated, so tinting it does not change
     * other users of the same resource.
     * @return the drawable, or null if the resource could not be loaded.
     */
    public static Drawable getMenuDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        return drawable != null ? drawable.mutate() : null;
    }
}
