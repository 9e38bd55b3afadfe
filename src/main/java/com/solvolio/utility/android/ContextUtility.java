package com.solvolio.utility.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Reads theme attributes from a context and finds the activity behind a context.
 */
public final class ContextUtility {
    /**
     * @return the color that the context's theme gives the attribute, or 0 if it has none.
     */
    public static int obtainStyledColorAttribute(Context context, int attributeId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[] { attributeId });
        try {
            return typedArray.getColor(0, 0);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * @return the drawable that the context's theme gives the attribute, or null if it has none.
     */
    public static Drawable obtainStyledDrawable(Context context, int attributeId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[] { attributeId });
        try {
            return typedArray.getDrawable(0);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * @return the dimension that the context's theme gives the attribute, in whole pixels, or 0 if it has none.
     */
    public static int obtainStyledIntegerDimension(Context context, int attributeId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[] { attributeId });
        try {
            return typedArray.getDimensionPixelSize(0, 0);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Unwraps context wrappers until an activity is found.
     * @return the activity, or null if the context does not belong to one.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
