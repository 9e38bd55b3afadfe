/*
 * Turns taps on a toolbar and three typeface options into calls on a parent listener. Navigation
 * calls goBack, and the serif, sans-serif and monospace options each pass their stock font face to
 * onTypefaceClick.
 */
package com.solvolio.notes.view.edittabs

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.solvolio.commonlogos.databinding.NoteEditTypefaceSelectionBinding
import com.solvolio.digitallibrary.FontManager

class TypefaceSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    /**
     * Assign this before the user can tap, because every click handler reads it and an unassigned
     * lateinit throws.
     */
    lateinit var typefaceSelectionParent: ITypefaceSelectionParent

    override fun onFinishInflate() {
        super.onFinishInflate()
        with(NoteEditTypefaceSelectionBinding.bind(this)) {
            typefaceToolbar.setNavigationOnClickListener {
                typefaceSelectionParent.goBack()
            }
            notesTypefaceSerif.setOnClickListener {
                typefaceSelectionParent.onTypefaceClick(FontManager.StockFontFace.SERIF)
            }
            notesTypefaceSans.setOnClickListener {
                typefaceSelectionParent.onTypefaceClick(FontManager.StockFontFace.SANSSERIF)
            }
            notesTypefaceMonospace.setOnClickListener {
                typefaceSelectionParent.onTypefaceClick(FontManager.StockFontFace.MONOSPACE)
            }
        }
    }

    interface ITypefaceSelectionParent {
        fun goBack()
        fun onTypefaceClick(typeface: FontManager.StockFontFace)
    }
}
