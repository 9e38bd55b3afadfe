package com.solvolio.utility

import java.net.URLEncoder

object UrlEncoding {
    /**
     * Encodes the text as UTF-8 for a URL query value, e.g. "a b&c" gives "a+b%26c".
     */
    fun encode(text: String): String {
        return URLEncoder.encode(text, "UTF-8")
    }
}
