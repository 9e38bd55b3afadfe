/*
 * Wraps the library selection bottom bar binding: it toggles the bar's visibility, shows the
 * selected count, and forwards kebab icon taps to the presenter. Because presenter is lateinit, it
 * must be assigned before the first tap.
 */
package com.solvolio.commonlogos.library.resources.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.FragmentLibrarySelectBottomBarBinding
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter

/**
 *  Encloses the operations on the library's selection bottom bar view.
 */
class SelectBottomView(
    private val selectBottomBarBinding: FragmentLibrarySelectBottomBarBinding,
) {
    private val textView: TextView = selectBottomBarBinding.text
    private val kebabMenu: ImageView = selectBottomBarBinding.kebabMenu

    /**
     * The click listener set in init reads this only when tapped, so construction does not need
     * it, but a tap before assignment throws.
     */
    lateinit var presenter: LibrarySelectionPresenter

    init {
        kebabMenu.setOnClickListener { presenter.onKebabMenuRequested() }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    fun show(isShow: Boolean) {
        selectBottomBarBinding.root.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * The count is the format argument of library_selected_count.
     */
    fun setMessage(count: Int) {
        textView.text = getString(R.string.library_selected_count, count)
    }
}
