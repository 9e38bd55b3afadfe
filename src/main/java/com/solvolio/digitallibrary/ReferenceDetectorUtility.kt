package com.solvolio.digitallibrary

import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IBibleDataType
import com.solvolio.datatypes.RichTextReference
import kotlin.jvm.JvmStatic
import kotlin.text.MatchResult
import kotlin.text.Regex

/**
 * Scan a string for potential passage references.
 */
object ReferenceDetectorUtility {
    /**
     * Matches an optional leading number, ASCII letters, a chapter, an optional '.' or ':' verse
     * and an optional '-' range, e.g. "1 John 3:16-18" or "Gen 1.1".
     */
    private val regex = Regex("(\\d+ ?)?[A-Za-z]+ ?\\d+([.:]\\d+)?([-]\\d+([.:]\\d+)?)?")
    private lateinit var bibleDataType: IBibleDataType

    /**
     * Scan a string for potential passage references using a regular expression.
     *
     * @param strToParse the string to parse
     * @param endingReferenceOnly whether to return only the last matched reference
     */
    @JvmStatic
    fun scanForReferences(strToParse: String, endingReferenceOnly: Boolean): ArrayList<AndroidDetectedReference> {
        // Fetched on the first call; later calls reuse the same instance.
        if (!this::bibleDataType.isInitialized) {
            bibleDataType = CommonDataTypes.getInstance().bibleDataType
        }

        val detectedReferences = ArrayList<AndroidDetectedReference>()
        val matches = regex.findAll(strToParse)
        // findAll is lazy, so any() and last() each rescan the input.
        if (matches.any()) {
            if (endingReferenceOnly) {
                // Only the final match is tried. If it fails to parse, the result is empty even
                // when earlier matches would parse.
                addDetectedReference(detectedReferences, matches.last())
            } else {
                for (match in matches) {
                    addDetectedReference(detectedReferences, match)
                }
            }
        }

        return detectedReferences
    }

    /**
     * Check that a match is a valid reference before adding it to the list.
     */
    private fun addDetectedReference(detectedReferences: ArrayList<AndroidDetectedReference>, match: MatchResult) {
        // With no current locale format, nothing is added.
        val localeFormat = bibleDataType.currentLocaleFormatInfo
        val reference = localeFormat?.parseReference(match.value)
        if (reference != null) {
            val richTextReference = RichTextReference()
            richTextReference.reference = reference
            richTextReference.isLink = true
            // The offset is the match's start index in the input, and the length is its character
            // count.
            detectedReferences.add(AndroidDetectedReference(match.range.first, match.value.length, richTextReference.toString()))
        }
    }
}
