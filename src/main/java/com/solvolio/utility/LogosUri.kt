package com.solvolio.utility

import android.net.Uri

/**
 * A URI in the app's command form "scheme:Segment;key=value;key2=value2", such as
 * "logos4:Guide;t=Bible_Word_Study;lemma=lbs%2Fel%2Flogos". The parameters may also follow a '?'
 * and be separated by '&'; keys and values are percent-decoded.
 */
class LogosUri(private val uri: Uri) {
    constructor(uriString: String) : this(Uri.parse(uriString))

    val scheme: String?
        get() = uri.scheme

    /**
     * The scheme-specific part up to the first ';' or '?', still encoded.
     */
    val encodedSegment: String?
        get() = uri.encodedSchemeSpecificPart?.let { it.substring(0, segmentEnd(it)) }

    val segment: String?
        get() = encodedSegment?.let { Uri.decode(it) }

    /**
     * The parameters in the order they appear; a key without '=' has the value "".
     */
    val parameters: Map<String, String>
        get() {
            val result = LinkedHashMap<String, String>()
            val specificPart = uri.encodedSchemeSpecificPart ?: return result
            val end = segmentEnd(specificPart)
            if (end < specificPart.length) {
                for (part in specificPart.substring(end + 1).split(';', '&', '?')) {
                    if (part.isEmpty()) {
                        continue
                    }
                    val separator = part.indexOf('=')
                    if (separator == -1) {
                        result[Uri.decode(part)] = ""
                    } else {
                        result[Uri.decode(part.substring(0, separator))] = Uri.decode(part.substring(separator + 1))
                    }
                }
            }
            return result
        }

    override fun toString(): String {
        return uri.toString()
    }

    companion object {
        /**
         * Returns null for null or blank text, or text without a scheme.
         */
        @JvmStatic
        fun tryCreate(uriString: String?): LogosUri? {
            if (uriString.isNullOrBlank()) {
                return null
            }
            val uri = Uri.parse(uriString.trim())
            return if (uri.scheme.isNullOrEmpty()) null else LogosUri(uri)
        }

        private fun segmentEnd(specificPart: String): Int {
            val end = specificPart.indexOfAny(charArrayOf(';', '?'))
            return if (end == -1) specificPart.length else end
        }
    }
}
