package com.solvolio.commonlogos.app

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that passes the new text to onChanged after each change.
 */
class TextWatcherAdapter(private val onChanged: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onChanged(s?.toString() ?: "")
    }

    override fun afterTextChanged(s: Editable?) {}
}
