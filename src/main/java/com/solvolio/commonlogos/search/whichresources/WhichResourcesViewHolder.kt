/*
 * Holds the views of one checked list row. It switches the row between a plain checkable entry and
 * a selector entry showing text and an arrow.
 */
package com.solvolio.commonlogos.search.whichresources

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solvolio.commonlogos.databinding.SearchCheckedListItemBinding

class WhichResourcesViewHolder(binding: SearchCheckedListItemBinding) {
    val nameText: TextView
    val checkmark: ImageView
    val selectorText: TextView
    private val selectorArrow: ImageView

    init {
        nameText = binding.name
        checkmark = binding.checkmark
        selectorText = binding.selectorText
        selectorArrow = binding.selectorRightArrow

        // Storing the holder on the root view lets code that has only the row view get the holder
        // back through its tag.
        binding.root.tag = this
    }

    /**
     * When true, the selector text and arrow are shown and the name and checkmark are hidden; when
     * false, the reverse.
     */
    fun showSelector(showSelector: Boolean) {
        nameText.visibility = if (showSelector) View.GONE else View.VISIBLE
        checkmark.visibility = if (showSelector) View.GONE else View.VISIBLE
        selectorText.visibility = if (showSelector) View.VISIBLE else View.GONE
        selectorArrow.visibility = if (showSelector) View.VISIBLE else View.GONE
    }
}
