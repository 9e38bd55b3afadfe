/*
 * Shows omnibox rows in a RecyclerView, inflating a header or item layout per row type and binding
 * each row's views and clicks from its list item. setItems replaces the whole list and redraws
 * everything, while appendItems adds rows at the end and reports only the inserted range. On
 * drill-down rows, a tap on the touch area goes back to the presenter, while their title and
 * ordinary rows run the item's own action.
 */
package com.solvolio.commonlogos.reading.actionbar

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R

class OmniboxActionListAdapter(val presenter: OmniboxPresenter) : RecyclerView.Adapter<OmniboxActionListAdapter.ViewHolder>() {

    private var items: List<OmniboxListItem> = emptyList()

    init {
        setHasStableIds(true)
    }

    /**
     * Stable ids come from the position. Rows are only appended or fully replaced, so each
     * id stays unique.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The view type is the enum ordinal from getItemViewType, so typeFromInt must match
        // ordinals; an unknown value throws.
        val type = OmniboxActionListItemType.typeFromInt(viewType)
        val itemView = when (type) {
            OmniboxActionListItemType.HEADER ->
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.reading_pane_omnibox_item_header, parent, false)

            OmniboxActionListItemType.NORMAL ->
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.reading_pane_omnibox_item, parent, false)

            // Drill-down rows reuse the normal item layout and differ only in what bind shows.
            OmniboxActionListItemType.DRILL_DOWN ->
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.reading_pane_omnibox_item, parent, false)
        }

        // Every inflated layout needs a ConstraintLayout root, or this cast throws.
        return ViewHolder(itemView as ConstraintLayout)
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type.ordinal
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun setItems(items: List<OmniboxListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun appendItems(items: List<OmniboxListItem>) {
        val insertStart = this.items.count()
        // A new list is built rather than mutated, and the range starts at the old size: appending
        // 3 rows to 5 reports positions 5 to 7.
        this.items = this.items + items
        notifyItemRangeInserted(insertStart, items.count())
    }

    inner class ViewHolder(val container: View) : RecyclerView.ViewHolder(container) {
        private val titleView: TextView = container.findViewById(R.id.title)
        /**
         * Looked up as nullable so a layout without these views still binds; only titleView is
         * required.
         */
        private val subtitleView: TextView? = container.findViewById(R.id.subtitle)
        private val iconImageView: ImageView? = container.findViewById(R.id.image)
        private val drillDownGroup: Group? = container.findViewById(R.id.drill_down_group)
        private val drillDownTouchArea: View? = container.findViewById(R.id.drill_down_touch_area)

        fun bind(item: OmniboxListItem) {
            titleView.text = item.title

            when (item) {
                is OmniboxActionListItem -> {
                    // Visibility is set on every bind because a recycled holder may still show the
                    // previous row's state.
                    drillDownGroup?.isVisible = false
                    iconImageView?.isVisible = item.iconId != null
                    item.iconId?.let {
                        iconImageView?.setImageResource(it)
                        if (item.isIconColored) {
                            // DST_IN keeps the icon's own colors and applies only the tint's
                            // alpha, while MULTIPLY darkens plain icons by the tint color.
                            iconImageView?.imageTintMode = PorterDuff.Mode.DST_IN
                        } else {
                            iconImageView?.imageTintMode = PorterDuff.Mode.MULTIPLY
                        }
                    }
                    subtitleView?.isVisible = !item.subtitle.isNullOrBlank()
                    item.subtitle?.let {
                        subtitleView?.text = it
                    }
                    container.setOnClickListener { item.action.invoke() }
                }
                is OmniboxDrillDownActionListItem -> {
                    drillDownGroup?.isVisible = true
                    iconImageView?.isVisible = false
                    subtitleView?.isVisible = false

                    // The title runs the item's action, while the separate touch area asks the
                    // presenter to drill down.
                    titleView.setOnClickListener {
                        item.action.invoke()
                    }

                    drillDownTouchArea?.setOnClickListener {
                        presenter.drillDown(item)
                    }
                }
                is OmniboxHeaderListItem -> {
                    // Headers only show their title.
                }
            }
        }
    }

}
