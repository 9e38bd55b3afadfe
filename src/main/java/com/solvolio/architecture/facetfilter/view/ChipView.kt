/*
 * Shows each applied filter term as a removable chip in a FlexboxLayout and reports removals
 * through the removed callback. Each chip is inflated from FilterChipBinding with the term's
 * chipLabel, and tapping it takes it out of the container before calling removed with that term.
 * The container's children are the only record of which chips are shown, so isTagApplied searches
 * them by title text.
 */
package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.solvolio.architecture.facetfilter.viewinterface.IChipTerm
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.FilterChipBinding
import com.solvolio.view.childrenOfType

/**
 * Helper class for display the chips list and clicking chip removes filter
 */
open class ChipView<T : IChipTerm>(
    val chipContainer: FlexboxLayout,
    val removed: (T) -> Unit,
    val context: Context?
) {

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)!!

    /**
     * Empties the container first, so calling this twice with the same list leaves one chip per
     * term; addChips below appends without clearing and can add duplicates.
     */
    fun addAllChips(filtersAppliedList: List<T>) {
        chipContainer.removeAllViews()
        filtersAppliedList.forEach { filterTerm ->
            showSelectedFilterItem(filterTerm)
        }
    }

    fun addChips(filtersAppliedList: List<T>) {
        filtersAppliedList.forEach { filterTerm ->
            showSelectedFilterItem(filterTerm)
        }
    }

    open fun showSelectedFilterItem(filterTerm: T) {
        val binding = FilterChipBinding.inflate(layoutInflater)
        val chipRootView: FrameLayout = binding.root
        val chipTitle = binding.chipTitle
        chipTitle.text = filterTerm.chipLabel
        chipRootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The chip leaves the container before the callback runs, so inside removed a call
                // to isTagApplied for this label returns false unless another chip has the same
                // title.
                chipContainer.removeView(chipRootView)
                removed(filterTerm)
            }
        })
        chipContainer.addView(chipRootView)
    }

    fun clear() {
        chipContainer.removeAllViews()
    }

    /**
     * Checks whether tag text is already added in the selected filter list
     */
    fun isTagApplied(tagText: String): Boolean {
        var isApplied = false
        for (i in 0 until chipContainer.childCount) {
            val chipRootView: View = chipContainer.getChildAt(i)
            // Expects every child to be a chip inflated by showSelectedFilterItem, and compares
            // its title for an exact match.
            val chipTitle = chipRootView.findViewById<View>(R.id.chip_title) as TextView
            if (chipTitle.text == tagText) {
                isApplied = true
                break
            }
        }
        return isApplied
    }

    fun setEnabled(enabled: Boolean) {
        setEnabled(chipContainer, enabled)
    }

    /**
     * Sets the flag on this group, then recurses into the child ViewGroups that childrenOfType
     * returns, so nested layouts at any depth get the same state.
     */
    private fun setEnabled(view: ViewGroup, enabled: Boolean) {
        view.isEnabled = enabled
        view.childrenOfType(ViewGroup::class.java).forEach {
            setEnabled(it, enabled)
        }
    }

}
