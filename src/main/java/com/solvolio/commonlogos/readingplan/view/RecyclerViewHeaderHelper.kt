package com.solvolio.commonlogos.readingplan.view

class RecyclerViewHeaderHelper(
    private val isHeader: Boolean,
    var showProgressBar: Boolean = false,
    val items: () -> List<Any>) {

    /**
     * Maps an adapter position to an index into items(). With a header, adapter position 1 is item
     * 0.
     */
    fun listPosition(position: Int) = if (isHeader) position - 1 else position

    // View types: 1 = header, 2 = regular item, 3 = progress bar item
    fun getItemViewType(position: Int) = when {
        isHeader && position == 0 -> 1
        showProgressBar -> 3
        else -> 2
    }

    /**
     * While the progress bar shows, it stands in for all items, so header plus progress bar gives
     * a count of 2.
     */
    fun getItemCount() = (if (isHeader) 1 else 0) + (if (showProgressBar) 1 else items().size)

    fun isHeader(viewType: Int) = viewType == 1

    // Fixed ids for the header and the progress bar item
    fun getItemId(position: Int) = when {
        isHeader && position == 0 -> 9999L
        showProgressBar -> 9998L
        else -> items()[listPosition(position)].hashCode().toLong()
    }

    companion object {
        val DEFAULT = RecyclerViewHeaderHelper(false, items = { emptyList() })
    }
}
