package com.solvolio.commonlogos.resourcedisplay

import android.content.Context

/**
 * Found through Context.getSystemService under the name "SwipeDragSelection".
 */
class SwipeDragSelection {
    companion object {
        /**
         * Return the SwipeDragSelection service for the given context, or null if it has none.
         */
        @JvmStatic
        operator fun get(context: Context): SwipeDragSelection? =
                context.getSystemService("SwipeDragSelection") as? SwipeDragSelection
    }

    var touchDragSelectionHandledByResource = false
}
