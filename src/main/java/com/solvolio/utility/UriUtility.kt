package com.solvolio.utility

import java.net.URI

object UriUtility {
    /**
     * The last segment of the URI's path, e.g. "file.lbxlls" for "http://host/a/file.lbxlls?x=1";
     * "" when the path is empty or ends with '/'.
     */
    @JvmStatic
    fun getFilename(uri: URI): String {
        val path = uri.path ?: return ""
        return path.substring(path.lastIndexOf('/') + 1)
    }

    /**
     * Drops a leading "http://" or "https://" and then a leading "www.", e.g.
     * "https://www.ref.ly/Jn3.16" gives "ref.ly/Jn3.16"; null gives null.
     */
    @JvmStatic
    fun removeHttpAndWwwFromUrl(url: String?): String? {
        return url
            ?.replaceFirst(Regex("^https?://", RegexOption.IGNORE_CASE), "")
            ?.replaceFirst(Regex("^www\\.", RegexOption.IGNORE_CASE), "")
    }
}
