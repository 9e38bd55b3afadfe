package com.solvolio.commonlogos.homepage.view.drag

/**
 * An adapter whose items can be swiped away and dragged to another position.
 */
interface ItemTouchHelperAdapter {
    fun onItemDismiss(position: Int)

    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
}
