/*
 * Round-trips ParametersDictionary through its text form, in which pairs are joined by '|' and
 * '='; those separators and '%' are percent-escaped inside values.
 */
package com.solvolio.utility

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ParametersDictionaryTest {
    @Test
    fun savedTextLoadsBackWithSeparatorsEscaped() {
        // Arguments are read as pairs; the pair ("", "Guides") is written as the bare leading
        // "Guides" in the text below.
        val dictionary = ParametersDictionary("", "Guides", "Key", "ref=bible.43.3.16|x", "Template", "50%")

        val text = dictionary.toString()
        // Escapes use lower-case hex: '=' is %3d, '|' is %7c and '%' is %25.
        assertEquals("Guides|Key=ref%3dbible.43.3.16%7cx|Template=50%25", text)
        assertEquals(dictionary, ParametersDictionary(text))
    }

    @Test
    fun nullValueRemovesAKeyAndStrayPercentStaysLiteral() {
        // "100%" has a '%' with no hex digits after it, so it is read literally.
        val dictionary = ParametersDictionary("Search|Query=100%|Kind=Bible")
        dictionary["Kind"] = null

        assertFalse(dictionary.containsKey("Kind"))
        assertEquals("100%", dictionary["Query"])
        // Writing out escapes that percent as %25, and the removed key is gone.
        assertEquals("Search|Query=100%25", dictionary.toString())
    }
}
