/*
 * A list row that shows one highlight style, either as an icon beside its title or as the title
 * drawn in the style's own markup. The child views are looked up in onFinishInflate, so setMarkup
 * works only once the layout has been inflated. setMarkup picks the mode by whether an icon
 * resource exists for the style. It then switches visibility between the two modes and tints the
 * icon for internal highlight styles.
 */
package com.solvolio.notes.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.view.LogosMarkupView
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.notes.model.NoteHighlightIcon
import com.solvolio.notes.model.NoteIcon
import com.solvolio.notes.viewinterface.IHighlightStyleChildItemView
import com.solvolio.notes.viewpresenter.HighlightStyleChildItemPresenter

class HighlightStyleChildItemView : ConstraintLayout, IHighlightStyleChildItemView {
    private lateinit var customMarkupView: LogosMarkupView

    private lateinit var markupIcon: ImageView

    private lateinit var titleView: TextView

    private lateinit var checkMark: ImageView

    /**
     * Built while the view is being constructed, before onFinishInflate assigns the lateinit child
     * views, so any call into them at that point would throw.
     */
    val presenter = HighlightStyleChildItemPresenter(this)

    /**
     * There is no Context-only constructor, so the view is meant to be created from XML, and
     * defStyleAttr falls back to 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        markupIcon = findViewById(R.id.markup_icon)
        titleView = findViewById(R.id.style_name)
        customMarkupView = findViewById(R.id.custom_markup_view)
        checkMark = findViewById(R.id.style_checkmark)

        // MULTIPLY blends the notes checkmark color into the checkmark drawable.
        checkMark.setColorFilter(ContextCompat.getColor(context, R.color.notes_checkmark_color),
            PorterDuff.Mode.MULTIPLY)
    }

    override fun setMarkup(item: VisualMarkupNamedStyle, colorResource: Int) {
        // A result of -1 means the style has no icon resource.
        val iconResId = NoteHighlightIcon.getHighlightResource(item, true)
        val plainTitle = item.getPlainTitle(context)

        // system styles have an icon resource; user-generated styles are drawn with their markup
        if (iconResId != -1) {
            setViewsForSystemStyle()
            titleView.text = plainTitle
            markupIcon.setImageResource(iconResId)
            // Black is used only for internal styles whose background color does not call for a
            // light foreground; otherwise the filter is cleared so a reused row keeps no earlier
            // tint.
            if (VisualMarkupInternalStyle.isInternalHighlightStyle(item) &&
                !NoteIcon.useLightForegroundColor(colorResource)) {
                markupIcon.setColorFilter(Color.BLACK)
            } else {
                markupIcon.clearColorFilter()
            }

            if (VisualMarkupInternalStyle.isInternalHighlightStyle(item)) {
                // The style's color fills behind the icon, so the icon shows the highlight swatch.
                markupIcon.setBackgroundColor(ContextCompat.getColor(context, colorResource))
            } else {
                markupIcon.setBackgroundColor(Color.TRANSPARENT)
            }
        } else {
            setViewsForUserGeneratedStyle()
            // The title is rendered with the style's own markup instead of an icon.
            customMarkupView.setText(plainTitle, item.resourceMarkup)
        }
    }

    /**
     * Each mode shows its own views and hides the other's, so only one display appears at a time.
     */
    private fun setViewsForUserGeneratedStyle() {
        markupIcon.visibility = View.GONE
        titleView.visibility = View.GONE
        customMarkupView.visibility = View.VISIBLE
    }

    private fun setViewsForSystemStyle() {
        markupIcon.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        customMarkupView.visibility = View.GONE
    }
}
