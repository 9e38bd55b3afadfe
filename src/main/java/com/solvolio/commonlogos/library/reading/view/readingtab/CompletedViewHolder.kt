/*
 * Binds a completed reading plan row in the reading plans list. linkWith takes the views from the
 * generated binding and stores this holder in the root view's tag. bind then fills in the title
 * and cover and wires taps to the plan's actions. linkWith must run before bind, because the
 * fields are lateinit.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListItemCompleteBinding
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo

class CompletedViewHolder : CoroutineScopeBase() {
    private lateinit var container: View
    private lateinit var kebabMenu: ImageView
    private lateinit var coverImageView: CoverImageView
    private lateinit var readingPlanTitleText: TextView

    fun linkWith(binding: ReadingPlanReadingPlansListItemCompleteBinding) {
        container = binding.root
        // Stores this holder on the root view, so code that has only the view can get it back.
        binding.root.tag = this
        coverImageView = binding.coverImage
        readingPlanTitleText = binding.readingPlanTitle
        kebabMenu = binding.kebabMenu
    }

    fun bind(plan: ReadingPlansListItemInfo) {
        readingPlanTitleText.text = plan.readingPlanTitle
        coverImageView.setResourceAsync(plan.resourceInfo)
        // Each bind replaces the earlier click listener, so a reused row runs only the latest
        // plan's action.
        container.setOnClickListener { plan.mainAction.invoke() }
        val popupActions = plan.popupActions
        // A new PopupMenu is built on every bind from the plan's popup actions and attached to the
        // kebab icon.
        val popupMenu = PopupMenu(popupActions, kebabMenu.context)
        popupMenu.showOnClicked(kebabMenu)
        // With no popup actions the kebab icon is GONE, so it takes no layout space.
        kebabMenu.visibility =
            if (popupActions.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
