/*
 * Starts a drag with startDragAndDrop on API 24 and above, and falls back to the older startDrag
 * below that; both take the same arguments.
 */
package com.solvolio.view

import android.content.ClipData
import android.os.Build
import android.view.View
import com.solvolio.commonlogos.view.NoDragShadowBuilder

fun View.startDragAndDropCompat(
    data: ClipData?,
    shadowBuilder: View.DragShadowBuilder = NoDragShadowBuilder(),
    myLocalState: Any? = null,
    flags: Int = 0
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        startDragAndDrop(data, shadowBuilder, myLocalState, flags)
    } else {
        startDrag(data, shadowBuilder, myLocalState, flags)
    }
}
