package com.solvolio.commonlogos.homepage.view.cardview

import android.view.View
import android.widget.TextView
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.HomepageCard

/**
 * Shows a saved layout's title and subtitle; the mobile and tablet view types differ only in layout.
 */
open class SavedLayoutsViewHolder(view: View) : CardViewHolder(view) {
    private val titleView: TextView = view.findViewById(R.id.title)
    private val subtitleView: TextView = view.findViewById(R.id.subtitle)

    override fun bind(card: HomepageCard) {
        super.bind(card)
        titleView.text = card.title
        subtitleView.text = card.subtitle
    }
}
