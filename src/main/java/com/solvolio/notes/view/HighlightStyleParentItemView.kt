/*
 * Shows a palette section's title inside a constraint layout and owns the presenter that drives
 * it. The presenter is built with this view in the constructor, the title view is looked up once
 * inflation finishes, and setTitle writes into it.
 */
package com.solvolio.notes.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.solvolio.commonlogos.R
import com.solvolio.notes.viewinterface.IHighlightStyleParentItemView
import com.solvolio.notes.viewpresenter.HighlightStyleParentItemPresenter

class HighlightStyleParentItemView : ConstraintLayout, IHighlightStyleParentItemView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(context, attrs, defStyleAttrs) {
        presenter = HighlightStyleParentItemPresenter(this, getContext())
    }

    val presenter: HighlightStyleParentItemPresenter
    private lateinit var titleView: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()
        // setTitle depends on this lookup. Calling it before inflation finishes leaves titleView
        // uninitialized, and the lateinit access throws.
        titleView = findViewById<View>(R.id.palette_title) as TextView
    }

    override fun setTitle(title: String) {
        titleView.text = title
    }
}
