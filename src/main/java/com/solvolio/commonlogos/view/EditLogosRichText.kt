/*
 * Turns the read-only rich text view into an editor on tap: a tap that misses every link switches
 * editing on and puts the cursor where the finger landed. The Runnable overload wraps a
 * TextWatcher that runs the listener after each change.
 */
package com.solvolio.commonlogos.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * An editable [LogosRichTextView]: a tap outside links starts editing there; [editorDisplay] formats the text.
 */
class EditLogosRichText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LogosRichTextView(context, attrs) {

    /**
     * Runs after every change of the text.
     */
    fun addTextChangedListener(listener: Runnable) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                listener.run()
            }
        })
    }

    /**
     * Claims touch sequences even without a click listener, so taps reach onTapOutsideLinks.
     */
    override fun handlesTaps(): Boolean = true

    override fun onTapOutsideLinks(e: MotionEvent): Boolean {
        val offset = offsetAt(e)
        setIsTextEditor(true)
        // offsetAt gives -1 without a layout; editing then starts without moving the cursor. The
        // cap keeps setSelection within the text.
        if (offset >= 0)
            setSelection(offset.coerceAtMost(length()))
        return true
    }
}
