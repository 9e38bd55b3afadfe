/*
 * Parses Bible references from text through the current locale's format info and checks the
 * parsed, saved and rendered forms. A parsed reference saves as a dotted string and renders back
 * in full form. The same string form loads through DefaultDataTypeManager. Text that can't be read
 * as one reference parses to null.
 */
package com.solvolio.datatypes

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BibleReferenceTest {
    private val bible = CommonDataTypes.getInstance().bibleDataType
    private fun parse(text: String) = bible.currentLocaleFormatInfo.parseReference(text)

    @Test
    fun referencesParseSaveAndRender() {
        val verse = parse("John 3:16")!!
        assertEquals("bible.43.3.16", verse.saveToString())
        assertEquals("John 3:16", verse.renderCurrentLocalePlainText())

        val range = parse("Gen 1:1-3")!!
        // A range saves both ends in full, but the rendering shortens the end to the verse and
        // spells Gen out as Genesis.
        assertEquals("bible.1.1.1-1.1.3", range.saveToString())
        assertEquals("Genesis 1:1-3", range.renderCurrentLocalePlainText())

        val loaded = DefaultDataTypeManager().tryLoadReference("bible.43.3")!!
        assertEquals("John 3", loaded.renderCurrentLocalePlainText())
        // A whole chapter intersects any verse inside it, so John 3 meets John 3:16.
        assertTrue(loaded.intersectsWithConversion(verse))
    }

    @Test
    fun invalidAmbiguousAndBackwardReferencesGiveNull() {
        assertNull(parse("Ps 119:177"))
        assertNull(parse("Jo 3"))
        assertNull(parse("Gen 2:1-1:3"))
        assertNull(parse("Hezekiah 1:1"))
        assertNull(parse("John 99999999999")) // a chapter too long for an int is no reference either
    }

    @Test
    fun nextVerseCrossesIntoTheNextChapter() {
        val last = parse("Gen 1:31") as IBibleReference
        // Genesis 1:31 ends its chapter, so the next verse rolls over to chapter 2, verse 1.
        assertEquals("bible.1.2.1", last.bibleReferenceAtNextVerse.saveToString())
    }
}
