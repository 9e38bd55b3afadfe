package com.solvolio.richtext

import android.net.Uri

/**
 * An image taken from a URI, with an optional size.
 */
class RichTextUriMedia : RichTextElement() {
    var uri: Uri? = null
    var width: Double? = null
    var height: Double? = null
}
