/*
 * Reads rich text XML into a flat element list through RichTextSerializer and writes it back. The
 * same elements also go through the line and word filters and the conversion to an Android
 * spannable string. A Paragraph read from XML is followed by a RichTextEndElement after its runs.
 * The filter results show the paragraph closed again after the cut.
 */
package com.solvolio.richtext

import com.solvolio.richtext.filters.RichTextMaximumLinesFilter
import com.solvolio.richtext.filters.RichTextTruncateWordsFilter
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RichTextSerializerTest {
    /**
     * One default serializer shared by every test in the class.
     */
    private val serializer = RichTextSerializer.defaultInstance()

    @Test
    fun noteParagraphReadsAndWritesBackUnchanged() {
        val xml = "<Paragraph FlowDirection=\"LeftToRight\" FontSize=\"12\" xml:lang=\"en-us\" Margin=\"0,0,0,0\" " +
            "TextAlignment=\"Left\"><Run Text=\"This is a sample note.\" /></Paragraph>"

        val elements = serializer.readRichTextFromXml(xml, null)

        // The closing Paragraph tag becomes its own end element; the self-closing Run adds none.
        assertEquals(listOf(RichTextParagraph::class, RichTextRun::class, RichTextEndElement::class), elements.map { it::class })
        assertEquals("This is a sample note.", (elements[1] as RichTextRun).text)
        // Written back character for character: attribute order, the xml:lang name and the
        // self-closing Run form all survive.
        assertEquals(xml, serializer.writeRichTextToXml(elements))
    }

    @Test
    fun linksAndReferencesBecomeLinkElements() {
        val elements = serializer.readRichTextFromXmlFragment(
            "<Paragraph><UriLink Uri=\"https://example.org/a?b=1&amp;c=2\"><Run Text=\"site\" /></UriLink> " +
                "<Reference Reference=\"bible.43.3.16\" IsLink=\"True\"><Run Text=\"Jn 3:16\" /></Reference></Paragraph>", null)

        val link = elements.filterIsInstance<RichTextUriLink>().single()
        // The &amp; entity is decoded in the stored URI.
        assertEquals("https://example.org/a?b=1&c=2", link.absoluteUriString)
        val reference = elements.filterIsInstance<com.solvolio.datatypes.RichTextReference>().single()
        assertEquals("John 3:16", reference.reference!!.renderCurrentLocalePlainText())
        assertTrue(reference.isLink)
    }

    @Test
    fun filtersCutAtTheLimitAndCloseOpenContainers() {
        val twoParagraphs = serializer.readRichTextFromXmlFragment(
            "<Paragraph><Run Text=\"First line\" /></Paragraph><Paragraph><Run Text=\"Second\" /></Paragraph>", null)

        // Keeping one line drops the second paragraph, adds a Run holding only an ellipsis
        // (U+2026) and still closes the first paragraph.
        val oneLine = RichTextMaximumLinesFilter(1).execute(twoParagraphs)
        assertEquals("<Paragraph><Run Text=\"First line\" /><Run Text=\"\u2026\" /></Paragraph>",
            serializer.writeRichTextToXml(oneLine))

        // With a limit of 8, "First" fits but "First line" (10 characters) does not, so the cut
        // falls at the word boundary and the ellipsis joins the last kept run.
        val truncated = RichTextTruncateWordsFilter(8).execute(twoParagraphs)
        assertEquals("<Paragraph><Run Text=\"First\u2026\" /></Paragraph>", serializer.writeRichTextToXml(truncated))
    }

    @Test
    fun everyBoldRunKeepsItsBoldSpan() {
        val text = RichTextToSpannableString.spannableStringFromRichText(
            "<Paragraph><Run Text=\"one\" FontBold=\"True\" /><Run Text=\" and \" />" +
                "<Run Text=\"two\" FontBold=\"True\" /></Paragraph>") as Spanned

        // Collects the text under each bold StyleSpan; two spans are expected because the plain
        // run between the bold runs keeps them apart.
        val boldRuns = text.getSpans(0, text.length, StyleSpan::class.java).filter { it.style == Typeface.BOLD }
            .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }
        assertEquals(listOf("one", "two"), boldRuns)
    }
}
