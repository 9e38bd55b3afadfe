/*
 * Compares strings by splitting each into alternating runs of digits and non-digits and comparing
 * the runs pairwise. Digit runs compare by value as strings, so long numbers never overflow. The
 * instance method only delegates to the companion.
 */
package com.solvolio.utility

/**
 * Orders strings so that runs of digits compare by numeric value, e.g. "Plan 2" before "Plan 10";
 * other text compares character by character, and null comes first.
 */
class AlphanumComparator : Comparator<String?> {
    override fun compare(first: String?, second: String?): Int {
        return Companion.compare(first, second)
    }

    companion object {
        fun compare(first: String?, second: String?): Int {
            if (first == null || second == null) {
                // Null sorts before any string, and two nulls are equal.
                return if (first == null) (if (second == null) 0 else -1) else 1
            }
            var firstIndex = 0
            var secondIndex = 0
            while (firstIndex < first.length && secondIndex < second.length) {
                val firstChunk = readChunk(first, firstIndex)
                val secondChunk = readChunk(second, secondIndex)
                firstIndex += firstChunk.length
                secondIndex += secondChunk.length
                // A digit run against a text run compares as plain text.
                val result = if (firstChunk[0].isDigit() && secondChunk[0].isDigit())
                    compareNumbers(firstChunk, secondChunk) else firstChunk.compareTo(secondChunk)
                if (result != 0) {
                    return result
                }
            }
            // If one string runs out first, it sorts first, e.g. "a1" before "a1b" gives 0 - 1.
            return (first.length - firstIndex) - (second.length - secondIndex)
        }

        private fun readChunk(text: String, start: Int): String {
            // A chunk is never empty because callers pass start below the length.
            val digits = text[start].isDigit()
            var end = start + 1
            while (end < text.length && text[end].isDigit() == digits) {
                end++
            }
            return text.substring(start, end)
        }

        private fun compareNumbers(first: String, second: String): Int {
            val firstDigits = first.trimStart('0')
            val secondDigits = second.trimStart('0')
            if (firstDigits.length != secondDigits.length) {
                // "007" against "10" compares "7" with "10", giving 1 - 2.
                return firstDigits.length - secondDigits.length
            }
            val result = firstDigits.compareTo(secondDigits)
            // Equal values sort by length, so "7" comes before "07".
            return if (result != 0) result else first.length - second.length
        }
    }
}
