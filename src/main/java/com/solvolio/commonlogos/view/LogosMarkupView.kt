/*
 * Displays text with a single span covering all of it, chosen by the markup's type.
 * setResourceTextRange loads a saved range of a resource as rich text, flattens it to one line of
 * plain text, shortens it at a word end, and passes it to setText with the markup.
 */
package com.solvolio.commonlogos.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.LogosEditorDisplay
import com.solvolio.digitallibrary.visualmarkup.BorderResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.TextEffect
import com.solvolio.digitallibrary.visualmarkup.TextEffectResourceMarkup
import com.solvolio.utility.WorkState

/**
 * Shows a piece of text with a visual markup (highlight, glow or border) drawn over all of it.
 */
class LogosMarkupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    fun setText(text: String, markup: ResourceMarkup?) {
        val marked = SpannableString(text)
        // Highlight uses the markup colour as is; other text effects lower its alpha to alpha ×
        // intensity (clamped to 0–1) ÷ 2. Example: alpha 255 and intensity 0.8 give 255 × 0.8 / 2
        // = 102. A border becomes an underline; any other markup, or null, adds no span.
        val span: Any? = when (markup) {
            is TextEffectResourceMarkup -> BackgroundColorSpan(
                if (markup.effect == TextEffect.Highlight) markup.color
                else Color.argb((Color.alpha(markup.color) * markup.intensity.coerceIn(0f, 1f) / 2).toInt(),
                    Color.red(markup.color), Color.green(markup.color), Color.blue(markup.color)))
            is BorderResourceMarkup -> UnderlineSpan()
            else -> null
        }
        // Android rejects zero-length SPAN_EXCLUSIVE_EXCLUSIVE spans, so empty text is shown
        // without a span.
        if (span != null && text.isNotEmpty())
            marked.setSpan(span, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setText(marked)
    }

    /**
     * Shows the text of a saved range of a resource, cut after about maxCharacters at a word end, with the markup.
     */
    fun setResourceTextRange(resourceId: String, textRange: String, markup: ResourceMarkup?, maxCharacters: Int) {
        // richText is null when the resource or the range does not load; it is passed to
        // toSpannable all the same.
        val richText = LogosServices.getOpenResourceHelper().openResource(resourceId, false)?.let { resource ->
            resource.loadTextRangeFromString(textRange)?.getRichTextContent(WorkState.NONE)
        }
        var text = LogosEditorDisplay.toSpannable(richText).toString().replace('\n', ' ').trim()
        if (text.length > maxCharacters) {
            // Searches back from maxCharacters for a space. Example: "In the beginning God" with
            // max 10 finds the space at 6 and gives "In the…". With no space after index 0, the
            // cut falls at maxCharacters itself.
            val wordEnd = text.lastIndexOf(' ', maxCharacters)
            text = text.substring(0, if (wordEnd > 0) wordEnd else maxCharacters) + "\u2026"
        }
        setText(text, markup)
    }
}
