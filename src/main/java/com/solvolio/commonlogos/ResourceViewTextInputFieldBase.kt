package com.solvolio.commonlogos

import android.graphics.Rect
import android.view.View

/**
 * An input box of a resource as a resource view shows it: where it is, which box of which resource, its
 * saved text (rich-text XML) and the view that shows it.
 */
abstract class ResourceViewTextInputFieldBase {
    var rect: Rect? = null
    var unModifiedText: String? = null
    lateinit var inputId: String
    lateinit var resourceId: String
    lateinit var resourceVersion: String
    var hintText: String? = null
    var multiline: Boolean = false

    /** True while the view shows text the user changed and that is not saved yet. */
    var isModified: Boolean = false

    open var textView: View? = null

    open fun close() {
        textView = null
    }
}
