/*
 * Fills one factbook search row from a SearchResultData: title, a subtitle hidden when empty, and
 * an optional icon.
 */
package com.solvolio.commonlogos.search

import android.view.View

import com.solvolio.commonlogos.databinding.SearchItemFactbookBinding
import com.solvolio.digitallibrary.search.SearchResultData

class FactbookViewHolder(val binding: SearchItemFactbookBinding) {

    init {
        binding.root.tag = this
    }

    fun bind(item: SearchResultData) {
        binding.title.text = item.title
        binding.subtitle.text = item.resourceTitle
        binding.subtitle.visibility = if (item.resourceTitle.isNullOrEmpty()) View.GONE else View.VISIBLE

        // A missing icon clears the image, so a reused row doesn't keep the previous item's
        // picture.
        item.iconId?.let {
            binding.image.setImageResource(it)
        } ?: binding.image.setImageDrawable(null)
    }
}
