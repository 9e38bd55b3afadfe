/*
 * Builds a row of three style buttons in code. Each click finds the focused view in the window
 * and, if it is a rich text view, toggles that style through its editor display.
 */
package com.solvolio.commonlogos.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import com.solvolio.commonlogos.R
import com.solvolio.digitallibrary.LogosEditorDisplay

/**
 * Bold, italic and underline buttons for the rich-text editor that has the focus in the same window.
 */
class LogosRichTextToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        addStyleButton(R.string.rich_text_toolbar_bold, LogosEditorDisplay.EStyleType.EStyleType_Bold)
        addStyleButton(R.string.rich_text_toolbar_italic, LogosEditorDisplay.EStyleType.EStyleType_Italic)
        addStyleButton(R.string.rich_text_toolbar_underline, LogosEditorDisplay.EStyleType.EStyleType_Underline)
    }

    private fun addStyleButton(label: Int, styleType: LogosEditorDisplay.EStyleType) {
        val button = Button(context)
        button.setText(label)
        // Not focusable, so pressing a button leaves the focus, and with it the editor that
        // findFocus returns, where it was.
        button.isFocusable = false
        button.setOnClickListener {
            (rootView.findFocus() as? LogosRichTextView)?.editorDisplay
                ?.setStyleValue(styleType, LogosEditorDisplay.EContextualModifier.EContextualModifier_Toggle)
        }
        addView(button)
    }
}
