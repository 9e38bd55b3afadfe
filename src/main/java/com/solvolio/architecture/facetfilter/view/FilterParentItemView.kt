/*
 * Group header row for the facet list, showing a title, an item count and an icon that reflects
 * whether the group is expanded. Child views are resolved in onFinishInflate, so the setters work
 * only after inflation from a layout that contains those ids.
 */
package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.solvolio.architecture.facetfilter.viewinterface.IFilterParentItemView
import com.solvolio.commonlogos.R

/**
 * Parent (group) expandable item's viewgroup.
 *
 */
class FilterParentItemView(context: Context, attrs: AttributeSet?, defaultStyle: Int) : ConstraintLayout(context, attrs, defaultStyle), IFilterParentItemView {
    private lateinit var titleView: TextView
    private lateinit var expandableIconView: ImageView
    private lateinit var itemCountView: TextView

    constructor(context: Context, attributeSet: AttributeSet?): this(context, attributeSet, 0)

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = findViewById<TextView>(R.id.filter_item)!!
        itemCountView = findViewById<TextView>(R.id.item_count)!!
        expandableIconView = findViewById<ImageView>(R.id.expandable_icon)!!
    }


    override fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * The count is made visible here, and nothing in this class hides it again, so it stays shown
     * even when setVisible(false) hides the title and the icon.
     */
    override fun setItemCount(count: Int) {
        itemCountView.text = count.toString()
        itemCountView.visibility = View.VISIBLE
    }

    override fun setExpanded(expanded: Boolean) {
        // The drawable is set from the flag on every call, so a reused row shows the state passed
        // in rather than the one from its previous binding.
        if (expanded) expandableIconView.setImageResource(R.drawable.expandable_icon_open)
        else expandableIconView.setImageResource(R.drawable.expandable_icon_closed)
    }

    fun setVisible(show: Boolean) {
        titleView.visibility = if (show) View.VISIBLE else View.GONE
        expandableIconView.visibility = if (show) View.VISIBLE else View.GONE
    }
}
