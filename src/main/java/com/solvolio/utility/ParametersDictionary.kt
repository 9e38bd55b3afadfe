package com.solvolio.utility

import java.util.TreeMap

/**
 * A string-keyed settings dictionary, such as an app command, saved as text in the form
 * "Type|Key=Value|Key2=Value2": entries are sorted by key, the empty key's value comes first with
 * no "=", and '%', '|' and '=' inside keys and values are written as %25, %7c and %3d.
 */
class ParametersDictionary() : TreeMap<String, String?>() {
    /**
     * Loads the entries of a dictionary saved by [toString]; a null or empty text gives an empty
     * dictionary.
     */
    constructor(text: String?) : this() {
        if (!text.isNullOrEmpty()) {
            for (part in text.split('|')) {
                if (part.isEmpty()) {
                    continue
                }
                val separator = part.indexOf('=')
                if (separator == -1) {
                    put("", unescape(part))
                } else {
                    put(unescape(part.substring(0, separator)), unescape(part.substring(separator + 1)))
                }
            }
        }
    }

    /**
     * Creates a dictionary from alternating keys and values, e.g. ("", "Resource", "Id", id).
     */
    constructor(vararg keysAndValues: String?) : this() {
        require(keysAndValues.size % 2 == 0) { "Keys and values must come in pairs." }
        for (index in keysAndValues.indices step 2) {
            put(requireNotNull(keysAndValues[index]) { "Keys must not be null." }, keysAndValues[index + 1])
        }
    }

    /**
     * Putting a null value removes the key.
     */
    override fun put(key: String, value: String?): String? {
        return if (value == null) remove(key) else super.put(key, value)
    }

    override fun toString(): String {
        return entries.joinToString("|") { (key, value) ->
            if (key.isEmpty()) escape(value!!) else escape(key) + "=" + escape(value!!)
        }
    }

    private companion object {
        fun escape(text: String): String {
            return text.replace("%", "%25").replace("|", "%7c").replace("=", "%3d")
        }

        fun unescape(text: String): String {
            if (text.indexOf('%') == -1) {
                return text
            }
            val builder = StringBuilder(text.length)
            var index = 0
            while (index < text.length) {
                val code = if (text[index] == '%' && index + 2 < text.length)
                    hexValue(text[index + 1], text[index + 2]) else -1
                if (code != -1) {
                    builder.append(code.toChar())
                    index += 3
                } else {
                    builder.append(text[index])
                    index++
                }
            }
            return builder.toString()
        }

        private fun hexValue(high: Char, low: Char): Int {
            val highValue = Character.digit(high, 16)
            val lowValue = Character.digit(low, 16)
            return if (highValue == -1 || lowValue == -1) -1 else highValue * 16 + lowValue
        }
    }
}
