package com.solvolio.utility

import android.text.SpannableString
import android.text.Spanned
import android.text.style.TypefaceSpan
import java.util.Locale
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

object StringUtility {
    @OptIn(ExperimentalContracts::class)
    @JvmStatic
    fun isNullOrEmpty(text: CharSequence?): Boolean {
        contract { returns(false) implies (text != null) }
        return text == null || text.isEmpty()
    }

    @OptIn(ExperimentalContracts::class)
    @JvmStatic
    fun isNullOrWhitespace(text: CharSequence?): Boolean {
        contract { returns(false) implies (text != null) }
        return text == null || text.isBlank()
    }

    @JvmStatic
    fun emptyIfNull(text: String?): String {
        return text ?: ""
    }

    /**
     * Joins the string forms of the items with the separator; null items give "null", a null
     * list gives "".
     */
    @JvmStatic
    fun join(items: Iterable<*>?, separator: String): String {
        return items?.joinToString(separator) ?: ""
    }

    /**
     * Sets runs of Greek and Hebrew letters in the serif face, which carries polytonic Greek and
     * pointed Hebrew; other text, and any spans already on it, are kept as they are.
     */
    @JvmStatic
    fun renderWithBestFonts(text: CharSequence?): CharSequence? {
        if (text == null) {
            return null
        }
        var result: SpannableString? = null
        var index = 0
        while (index < text.length) {
            if (!isGreekOrHebrew(text[index])) {
                index++
                continue
            }
            val start = index
            while (index < text.length && (isGreekOrHebrew(text[index]) || isCombiningMark(text[index]))) {
                index++
            }
            if (result == null) {
                result = SpannableString(text)
            }
            result.setSpan(TypefaceSpan("serif"), start, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result ?: text
    }

    /**
     * Encodes a name for use in an SQL table name: letters and digits are kept, and every other
     * character becomes '_' and its four-digit hex code, e.g. "bible+leb" gives "bible_002Bleb".
     */
    @JvmStatic
    fun sqlEncodeTableName(name: String): String {
        val builder = StringBuilder(name.length)
        for (character in name) {
            if (character in 'a'..'z' || character in 'A'..'Z' || character in '0'..'9') {
                builder.append(character)
            } else {
                builder.append('_').append(String.format("%04X", character.code))
            }
        }
        return builder.toString()
    }

    /**
     * The inverse of [sqlEncodeTableName].
     */
    @JvmStatic
    fun sqlDecodeTableName(tableName: String): String {
        val builder = StringBuilder(tableName.length)
        var index = 0
        while (index < tableName.length) {
            val hex = if (tableName[index] == '_' && index + 5 <= tableName.length) tableName.substring(index + 1, index + 5) else null
            val code = hex?.takeIf { it.all { c -> c in '0'..'9' || c in 'A'..'F' || c in 'a'..'f' } }?.toInt(16)
            if (code != null) {
                builder.append(code.toChar())
                index += 5
            } else {
                builder.append(tableName[index])
                index++
            }
        }
        return builder.toString()
    }

    /**
     * Removes whitespace and punctuation (quotes, brackets, periods, commas and the like) from
     * both ends, leaving punctuation inside the text alone, e.g. "“word,”" gives "word".
     */
    @JvmStatic
    fun trimSafePunctuation(text: String?): String? {
        return text?.trim { Character.isWhitespace(it) || isPunctuation(it) }
    }

    /**
     * Shortens the text to at most maxLength characters, cutting at the last whitespace that
     * leaves a non-empty result, or at maxLength when there is none; trailing whitespace is
     * dropped.
     */
    @JvmStatic
    fun truncateToLengthAtWordBreak(text: String, maxLength: Int): String {
        if (text.length <= maxLength) {
            return text
        }
        if (maxLength <= 0) {
            return ""
        }
        val breakIndex = (maxLength downTo 1).firstOrNull { Character.isWhitespace(text[it]) }
        return text.substring(0, breakIndex ?: maxLength).trimEnd()
    }

    private fun isGreekOrHebrew(character: Char): Boolean {
        return character in '\u0370'..'\u03FF' || character in '\u1F00'..'\u1FFF' || character in '\u0590'..'\u05FF' || character in '\uFB1D'..'\uFB4F'
    }

    private fun isCombiningMark(character: Char): Boolean {
        return Character.getType(character) == Character.NON_SPACING_MARK.toInt()
    }

    private fun isPunctuation(character: Char): Boolean {
        return when (Character.getType(character).toByte()) {
            Character.START_PUNCTUATION, Character.END_PUNCTUATION, Character.INITIAL_QUOTE_PUNCTUATION,
            Character.FINAL_QUOTE_PUNCTUATION, Character.OTHER_PUNCTUATION, Character.DASH_PUNCTUATION,
            Character.CONNECTOR_PUNCTUATION -> true
            else -> false
        }
    }
}
