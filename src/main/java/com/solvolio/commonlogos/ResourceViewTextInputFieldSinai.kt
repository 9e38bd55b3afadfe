package com.solvolio.commonlogos

import android.view.View

/**
 * An input box whose text is edited in a note: a tap on its view goes to the model, which opens the
 * note's editor.
 */
class ResourceViewTextInputFieldSinai(private val model: IUserInputsModel) : ResourceViewTextInputFieldBase() {
    override var textView: View? = null
        // A closed field's view keeps its tap until the resource view removes it on the main thread.
        set(value) {
            field = value
            value?.tag = this
            value?.setOnClickListener(model)
        }
}
