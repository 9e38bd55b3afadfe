package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.facetfilter.viewinterface.IChipTerm
import com.solvolio.commonlogos.R

/**
 * Chips for tags with their counts. Tapping a chip calls onChipClicked, its remove button calls onRemoveClicked;
 * both get the chip's view, which stays in the container until the caller removes it.
 */
class TagsChipView<T : IChipTerm>(
    chipContainer: FlexboxLayout,
    private val onRemoveClicked: (T, View) -> Unit,
    private val onChipClicked: (T, View) -> Unit,
    context: Context?
) : ChipView<T>(chipContainer, {}, context) {

    override fun showSelectedFilterItem(filterTerm: T) {
        val chip = layoutInflater.inflate(R.layout.tags_chip, chipContainer, false)
        chip.findViewById<TextView>(R.id.chip_title)!!.text = filterTerm.chipLabel
        chip.findViewById<TextView>(R.id.chip_count)!!.text = filterTerm.chipCount ?: ""
        chip.setOnClickListener { onChipClicked(filterTerm, chip) }
        chip.findViewById<View>(R.id.chip_remove)!!.setOnClickListener { onRemoveClicked(filterTerm, chip) }
        chipContainer.addView(chip)
    }
}
