package com.solvolio.richtext

import android.net.Uri

/**
 * A link to a URI; its content runs up to the matching end element.
 */
class RichTextUriLink : RichTextData() {
    private var linkUri: Uri? = null

    /** The link target, or "" when none is set. */
    val absoluteUriString: String
        get() = linkUri?.toString() ?: ""

    fun setUri(uri: Uri?) {
        linkUri = uri
    }
}
