package com.solvolio.commonlogos

import android.graphics.Rect
import android.view.View
import java.io.Closeable

/**
 * The user's inputs in the input boxes of a resource: loads a field for each box a resource view shows
 * and handles taps on the field's view.
 */
interface IUserInputsModel : View.OnClickListener, Closeable {
    fun loadUserInputField(
        rect: Rect,
        resourceId: String,
        resourceVersion: String,
        inputId: String,
        hintText: String,
        multiline: Boolean
    ): ResourceViewTextInputFieldBase

    fun unloadUserInputField(field: ResourceViewTextInputFieldBase)

    override fun close()
}
