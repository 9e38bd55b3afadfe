package com.solvolio.richtext

import android.net.Uri

import com.solvolio.datatypes.RichTextReference

/**
 * Turns the data of a clicked rich text link into a URI.
 */
object RichTextDataUtility {
    /**
     * A link's URI, or for a reference "logosref:" followed by the encoded saved reference, e.g.
     * "logosref:bible.43.3.16"; null when the data has neither.
     */
    fun tryCreateUri(richTextData: RichTextData): Uri? {
        if (richTextData is RichTextUriLink) {
            val uriString = richTextData.absoluteUriString
            return if (uriString.isEmpty()) null else Uri.parse(uriString)
        }
        if (richTextData is RichTextReference) {
            val reference = richTextData.reference ?: return null
            return Uri.parse("logosref:" + Uri.encode(reference.saveToString()))
        }
        return null
    }

    /**
     * The URI of tryCreateUri when its scheme is a Logos one (logos4, logosres, logosref...),
     * otherwise null.
     */
    fun tryCreateLogosUri(richTextData: RichTextData): Uri? {
        val uri = tryCreateUri(richTextData) ?: return null
        return if (uri.scheme?.startsWith("logos", ignoreCase = true) == true) uri else null
    }
}
