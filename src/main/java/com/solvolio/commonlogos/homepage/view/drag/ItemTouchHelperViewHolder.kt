package com.solvolio.commonlogos.homepage.view.drag

/**
 * A view holder told when it is picked up and dropped by a drag.
 */
interface ItemTouchHelperViewHolder {
    fun onItemSelected()

    fun onItemClear()

    fun canRemove(): Boolean
}
