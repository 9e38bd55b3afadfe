package com.solvolio.digitallibrary.web

import android.net.Uri

/**
 * Forms of values for library API URLs.
 */
object LibraryApiUtility {
    /**
     * The resource id encoded for a URL path segment or query value, e.g. "LLS:ESV" -> "LLS%3AESV".
     */
    @JvmStatic
    fun urlEncodeResourceId(resourceId: String): String = Uri.encode(resourceId)
}
