/*
 * Row view for one facet child, showing a title and an occurrence count. The presenter is created
 * with this view and calls back into setTitle. The text views are looked up in onFinishInflate, so
 * the view must come from layout inflation before setTitle is used.
 */
package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.solvolio.architecture.facetfilter.viewinterface.IFilterChildItemView
import com.solvolio.commonlogos.R
import com.solvolio.notes.viewpresenter.FilterChildItemPresenter
import com.solvolio.utility.android.ContextUtility
import java.text.NumberFormat
import java.util.Locale

class FilterChildItemView(context: Context, attrs: AttributeSet?, defaultStyle: Int) : ConstraintLayout(context, attrs, defaultStyle), IFilterChildItemView {
    private lateinit var titleView: TextView
    private lateinit var occurrence: TextView
    val presenter = FilterChildItemPresenter(this)

    constructor(context: Context, attributeSet: AttributeSet?): this(context, attributeSet, 0)

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = findViewById<TextView>(R.id.filter_child_item)!!
        occurrence = findViewById<TextView>(R.id.occurrence_count)!!
    }

    override fun setTitle(title: String, count: Int, blue: Boolean) {
        titleView.text = title
        // A count of -1, as passed for the "more" row, leaves the count empty; any other value is
        // formatted for the default locale, so 12345 shows as 12,345 in an English locale.
        occurrence.text = if (count != -1) NumberFormat.getIntegerInstance(Locale.getDefault()).format(count) else ""
        if (blue) {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.blue_medium))
        } else {
            titleView.setTextColor(ContextUtility.obtainStyledColorAttribute(context, R.attr.facetItemNameColor))
        }
    }
}
