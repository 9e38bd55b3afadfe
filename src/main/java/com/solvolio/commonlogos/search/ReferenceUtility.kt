package com.solvolio.commonlogos.search

import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IDataTypeFormatInfo
import com.solvolio.datatypes.IDataTypeReference

class ReferenceUtility {
    private val bibleFormatInfo: IDataTypeFormatInfo = CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo
    private val BIBLE_REFERENCE_MARKER_CHARS_REGEX: Regex = "(?i)<bible |[><]".toRegex()

    // TODO make this smarter so "Taking Jesus Literally" doesn't get marked as a reference.
    fun isReference(searchText: String): Boolean {
        return parseReference(searchText) != null
    }

    /**
     * "Mark up" (i.e. in our data model, surround with angle brackets) reference strings that aren't already marked up
     * if they are valid. Unmodified if invalid.
     */
    fun markupIfBibleReference(searchText: String?): String? =
        if (searchText != null &&
            !searchText.contains("<") &&
            isReference(searchText)) {
            "<${searchText.trim()}>"
        } else {
            searchText
        }

    /**
     * Null input and single words without markup give null.
     */
    fun parseReference(searchText: String?): IDataTypeReference? {
        if (searchText == null)
            return null

        // A single word typically indicates a topical search or standalone verse reference (e.g. 'John' or '2Tim') likely
        // to a specific verse and version. It's not a good idea to treat these as references.
        if (!searchText.trim().contains(" ") && !searchText.contains("<"))
            return null

        // Drops a case-insensitive "<bible " prefix and every angle bracket, so "<John 3:16>"
        // parses as "John 3:16".
        val cleanSearchText = searchText.trim().replace(BIBLE_REFERENCE_MARKER_CHARS_REGEX, "")
        return bibleFormatInfo.parseReference(cleanSearchText)
    }
}
