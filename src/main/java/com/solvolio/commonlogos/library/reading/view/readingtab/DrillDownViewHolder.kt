/*
 * Binds a drill-down row of the reading plans list. linkWith takes the root, icon and title views
 * from the binding and tags the root with this holder. bind needs linkWith first; it sets the
 * title, the icon drawable and the tap action.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListDrillDownBinding
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListDrillDownInfo

class DrillDownViewHolder {
    private lateinit var container: View
    private lateinit var title: TextView
    private lateinit var icon: ImageView

    fun linkWith(binding: ReadingPlanReadingPlansListDrillDownBinding) {
        container = binding.root
        binding.root.tag = this
        icon = binding.icon
        title = binding.readingPlanTitle
    }

    fun bind(info: ReadingPlansListDrillDownInfo) {
        title.text = info.title
        // Setting the listener replaces the previous one, so taps run only the most recently bound
        // info's action.
        container.setOnClickListener { info.mainAction.invoke() }
        icon.setImageResource(info.resId)
    }
}
