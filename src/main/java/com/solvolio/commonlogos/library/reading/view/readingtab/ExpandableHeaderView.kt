/*
 * Header row view inflated from XML. onFinishInflate looks up its child views by ID once inflation
 * is done, and setItemCount and setExpanded then update those views. Calling either setter before
 * inflation finishes hits uninitialised lateinit fields.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.solvolio.commonlogos.R

/**
 * Holds views for the expandable headers used in the reading plans list
 */
class ExpandableHeaderView: ConstraintLayout {

    lateinit var addPlanButton: ImageView
    lateinit var titleView: TextView
    lateinit var itemCountView: TextView
    lateinit var expandableIconView: ImageView

    /**
     * Used by layout inflation; passes 0 as the default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int) : super(context, attrs, defaultStyle)

    override fun onFinishInflate() {
        super.onFinishInflate()
        addPlanButton = findViewById(R.id.add_plan_button)
        titleView = findViewById(R.id.filter_item)
        itemCountView = findViewById(R.id.item_count)
        expandableIconView = findViewById(R.id.expandable_icon)
    }

    fun setItemCount(count: Int){
        itemCountView.text = count.toString()
        // Nothing in this class hides the count view again once it is shown here.
        itemCountView.visibility = View.VISIBLE
    }

    fun setExpanded(expanded: Boolean) {
        // true picks the open icon and false the closed one, so the icon tracks the header's
        // state.
        val id = if (expanded) R.drawable.expandable_icon_open
        else R.drawable.expandable_icon_closed
        expandableIconView.setImageResource(id)
    }
}
