package com.solvolio.commonlogos.homepage.view

import androidx.recyclerview.widget.DiffUtil
import com.solvolio.commonlogos.homepage.domain.HomepageCard

/**
 * Cards are the same item when their keys match, and have the same contents when they are equal.
 */
class HomepageCardDiffCallback(
    private val oldList: List<HomepageCard>,
    private val newList: List<HomepageCard>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].key == newList[newItemPosition].key

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
