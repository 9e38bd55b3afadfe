package com.solvolio.commonlogos.app

import android.widget.EditText

/**
 * Calls onChange with the new text each time the user's edits change the text of this field.
 */
fun EditText.ifChanges(onChange: (String) -> Unit) {
    var previous = text.toString()
    addTextChangedListener(TextWatcherAdapter { current ->
        if (current != previous) {
            previous = current
            onChange(current)
        }
    })
}
