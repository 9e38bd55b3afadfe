package com.solvolio.workspace

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The tab editor's extra view cache. It holds no views of its own, so every worksheet view comes
 * from the recycler's pools and is bound again when attached.
 */
class ViewCacheExtension : RecyclerView.ViewCacheExtension() {

    override fun getViewForPositionAndType(recycler: RecyclerView.Recycler, position: Int, type: Int): View? {
        return null
    }
}
