/*
 * Inflates the tablet saved layouts card layout without attaching it to the parent. It wraps the
 * view in a ViewHolder that adds nothing to SavedLayoutsViewHolder, so that class does all the
 * binding.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.solvolio.commonlogos.R

class SavedLayoutsTabletViewType : ViewType {

    override fun createViewHolder(parent: ViewGroup): CardViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.homepage_card_saved_layout_tablet, parent, false))
    }

    inner class ViewHolder(view: View): SavedLayoutsViewHolder(view)
}
