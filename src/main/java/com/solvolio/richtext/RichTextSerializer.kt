/*
 * Parsing wraps the input in a synthetic root so that several top-level elements can be pulled in
 * one pass. It turns recognised start tags into element objects and keeps a stack so that one
 * shared end marker is emitted for each closing tag whose opening produced a container. Writing
 * walks the flat list with its own stack of open tag names, writes a closing tag for each end
 * marker and closes whatever is still open at the end. Helpers in the companion handle attribute
 * values in both directions: booleans as True/False, colours as hex ARGB, and whole numbers
 * without a fraction.
 */
package com.solvolio.richtext

import android.net.Uri
import android.util.Log
import android.util.Xml

import com.solvolio.datatypes.DefaultDataTypeManager
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.datatypes.RichTextReference

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

import java.io.IOException
import java.io.StringReader
import java.net.URI
import java.net.URISyntaxException
import java.util.ArrayDeque
import java.util.Locale

/**
 * Reads rich text XML (Paragraph, Run, UriLink, Reference, UriMedia and InterlinearRun elements)
 * into a flat element list, and writes such a list back to XML. Other elements are not kept, but
 * their content is read. Saved references are loaded with the given data type manager.
 */
class RichTextSerializer(private val dataTypeManager: IDataTypeManager) {
    /**
     * Reads XML that may start with an XML declaration. Relative link and media URIs are resolved
     * against baseUri when it is given.
     */
    fun readRichTextFromXml(xml: String, baseUri: Uri?): List<RichTextElement> {
        val trimmed = xml.trimStart()
        // The declaration is stripped because the content is later put inside a synthetic root,
        // where a declaration would not be well-formed. The cut falls after the first "?>".
        // Without a declaration the untrimmed xml is kept, so leading whitespace is dropped only
        // together with a declaration.
        val content = if (trimmed.startsWith("<?xml")) trimmed.substring(trimmed.indexOf("?>") + 2) else xml
        return readRichTextFromXmlFragment(content, baseUri)
    }

    /**
     * Reads XML that may hold several top-level elements. On malformed XML, the elements read up to
     * the error are returned.
     */
    fun readRichTextFromXmlFragment(xml: String, baseUri: Uri?): List<RichTextElement> {
        val elements = ArrayList<RichTextElement>()
        val parser = Xml.newPullParser()
        try {
            // The wrapper lets sibling elements or bare text parse as one document. Its own start
            // tag reaches readElement and yields null (pushing false), and its end tag pops that
            // entry.
            parser.setInput(StringReader("<$FRAGMENT_ROOT>$xml</$FRAGMENT_ROOT>"))
            // For each open tag: whether it started a container element that needs an end element.
            val openContainers = ArrayDeque<Boolean>()
            var eventType = parser.eventType
            // Only start and end tags are acted on. Character data between tags is skipped,
            // because run text travels in the Text attribute.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.name == INTERLINEAR_RUN) {
                        // readInterlinearRun consumes the whole subtree, up to and including its
                        // end tag. Nothing is pushed for it, so the END_TAG branch never sees that
                        // tag.
                        elements.add(readInterlinearRun(parser))
                    } else {
                        val element = readElement(parser, baseUri)
                        if (element != null) {
                            elements.add(element)
                        }
                        // An entry is pushed for every other start tag, recognised or not, so that
                        // each END_TAG pops its own entry. Only container elements (Paragraph,
                        // UriLink, Reference) push true. A Reference that fails to load pushes
                        // false, so its content is still read but no longer wrapped.
                        openContainers.push(element != null && element.isStart())
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Trace for <Paragraph><Run Text="a"/></Paragraph>: root pushes false,
                    // Paragraph pushes true, Run pushes false. The Run end pops false, the
                    // Paragraph end pops true and adds the marker, and the root end pops false.
                    // The result is Paragraph, Run, end.
                    if (openContainers.pop()) {
                        elements.add(RichTextEndElement.instance)
                    }
                }
                eventType = parser.next()
            }
        } catch (e: XmlPullParserException) {
            // Parsing stops at the first error. Containers still open at that point get no end
            // elements, so the returned list can be unbalanced.
            Log.w(TAG, "Failed to read rich text XML: ${e.message}")
        } catch (e: IOException) {
            Log.w(TAG, "Failed to read rich text XML: ${e.message}")
        }
        return elements
    }

    /**
     * Writes the elements as XML; containers still open at the end are closed, and end elements
     * with nothing open are left out.
     */
    fun writeRichTextToXml(richTextElementList: List<RichTextElement>): String {
        val builder = StringBuilder()
        // Tag names of the open containers; null for containers that have no XML form.
        val openTags = ArrayDeque<String?>()
        // Self-contained elements (Run, UriMedia, InterlinearRun) are written whole and push
        // nothing. Containers write only their opening tag here.
        for (element in richTextElementList) {
            when (element) {
                is RichTextEndElement -> {
                    if (openTags.isNotEmpty()) {
                        // An end element that matches a container without an XML form pops its
                        // null and writes nothing, which keeps later closing tags paired with the
                        // right openings.
                        openTags.pop()?.let { builder.append("</").append(it).append('>') }
                    }
                }
                is RichTextParagraph -> {
                    builder.append('<').append(PARAGRAPH)
                    appendAttribute(builder, "FlowDirection", element.flowDirection)
                    appendAttribute(builder, "FontSize", element.fontSize?.let { formatNumber(it) })
                    appendAttribute(builder, "xml:lang", element.language)
                    appendAttribute(builder, "Margin", element.margin?.let { formatThickness(it) })
                    appendAttribute(builder, "TextAlignment", element.textAlignment)
                    appendAttribute(builder, "BackgroundColor", element.backgroundColor?.let { formatColor(it) })
                    builder.append('>')
                    // This entry is popped, and its closing tag written, when the matching end
                    // element arrives.
                    openTags.push(PARAGRAPH)
                }
                is RichTextUriLink -> {
                    builder.append('<').append(URI_LINK)
                    // An empty link string is treated as no Uri attribute.
                    appendAttribute(builder, "Uri", element.absoluteUriString.ifEmpty { null })
                    // IsLink is written only when true; reading treats a missing attribute as
                    // false, so the value survives a round trip.
                    appendAttribute(builder, "IsLink", if (element.isLink) formatBoolean(true) else null)
                    builder.append('>')
                    openTags.push(URI_LINK)
                }
                is RichTextReference -> {
                    builder.append('<').append(REFERENCE)
                    // A null reference leaves out the attribute.
                    appendAttribute(builder, "Reference", element.reference?.saveToString())
                    appendAttribute(builder, "IsLink", if (element.isLink) formatBoolean(true) else null)
                    builder.append('>')
                    openTags.push(REFERENCE)
                }
                is RichTextRun -> appendRun(builder, element)
                is RichTextUriMedia -> {
                    builder.append('<').append(URI_MEDIA)
                    appendAttribute(builder, "Uri", element.uri?.toString())
                    appendAttribute(builder, "Width", element.width?.let { formatNumber(it) })
                    appendAttribute(builder, "Height", element.height?.let { formatNumber(it) })
                    // Written self-closing and never pushed, matching the reader, where UriMedia
                    // is not a container.
                    builder.append(" />")
                }
                is RichTextInterlinearRun -> {
                    builder.append('<').append(INTERLINEAR_RUN).append('>')
                    // Lines are written as Run children in order, and readInterlinearRun reads
                    // them back in the same order.
                    element.lines.forEach { appendRun(builder, it) }
                    builder.append("</").append(INTERLINEAR_RUN).append('>')
                }
                else -> if (element.isStart()) openTags.push(null)
            }
        }
        // Pops innermost first, so the closing tags nest correctly.
        while (openTags.isNotEmpty()) {
            openTags.pop()?.let { builder.append("</").append(it).append('>') }
        }
        return builder.toString()
    }

    /**
     * Works only from the attributes of the tag the parser is on. Unknown names give null, which
     * the caller records as a non-container.
     */
    private fun readElement(parser: XmlPullParser, baseUri: Uri?): RichTextElement? {
        return when (parser.name) {
            PARAGRAPH -> RichTextParagraph().apply {
                flowDirection = attribute(parser, "FlowDirection")
                // A malformed number leaves the value null (inherited) instead of failing the
                // parse.
                fontSize = attribute(parser, "FontSize")?.toDoubleOrNull()
                // The literal xml:lang name is tried first, which covers a parser that does not
                // process namespaces.
                language = attribute(parser, "xml:lang") ?: parser.getAttributeValue(XML_NAMESPACE, "lang")
                margin = attribute(parser, "Margin")?.let { parseThickness(it) }
                textAlignment = attribute(parser, "TextAlignment")
                backgroundColor = attribute(parser, "BackgroundColor")?.let { parseColor(it) }
            }
            RUN -> readRun(parser)
            URI_LINK -> RichTextUriLink().apply {
                setUri(attribute(parser, "Uri")?.let { resolveUri(it, baseUri) })
                isLink = parseBoolean(attribute(parser, "IsLink")) ?: false
            }
            // If the data type manager cannot load the saved string, no element is produced at
            // all.
            REFERENCE -> dataTypeManager.tryLoadReference(attribute(parser, "Reference"))?.let { loadedReference ->
                RichTextReference().apply {
                    reference = loadedReference
                    isLink = parseBoolean(attribute(parser, "IsLink")) ?: false
                }
            }
            URI_MEDIA -> RichTextUriMedia().apply {
                uri = attribute(parser, "Uri")?.let { resolveUri(it, baseUri) }
                width = attribute(parser, "Width")?.toDoubleOrNull()
                height = attribute(parser, "Height")?.toDoubleOrNull()
            }
            else -> null
        }
    }

    /**
     * A Run is read from its attributes alone, so any text content inside a Run tag is ignored.
     */
    private fun readRun(parser: XmlPullParser): RichTextRun =
        RichTextRun(attribute(parser, "Text")).apply {
            fontBold = parseBoolean(attribute(parser, "FontBold"))
            fontItalic = parseBoolean(attribute(parser, "FontItalic"))
            hasUnderline = parseBoolean(attribute(parser, "HasUnderline"))
            // Matches case-insensitively, e.g. "superscript" gives Superscript. An unknown name
            // leaves the variant null.
            fontVariant = attribute(parser, "FontVariant")?.let { value ->
                RichTextFontVariant.values().firstOrNull { it.name.equals(value, ignoreCase = true) }
            }
            foregroundColor = attribute(parser, "ForegroundColor")?.let { parseColor(it) }
            backgroundColor = attribute(parser, "BackgroundColor")?.let { parseColor(it) }
        }

    /**
     * Reads an InterlinearRun element up to its end tag; each Run inside it is one line.
     */
    private fun readInterlinearRun(parser: XmlPullParser): RichTextInterlinearRun {
        val interlinearRun = RichTextInterlinearRun()
        // The depth of the InterlinearRun tag makes the loop stop at its own end tag rather than
        // at the end tag of a nested Run, which sits one level deeper.
        val depth = parser.depth
        var eventType = parser.next()
        // A parse error in here propagates to readRichTextFromXmlFragment before the add, so a
        // partly read interlinear run is not kept.
        while (!(eventType == XmlPullParser.END_TAG && parser.depth == depth)) {
            // Only Run children become lines. Other nested elements are skipped, and they produce
            // no elements or end markers.
            if (eventType == XmlPullParser.START_TAG && parser.name == RUN) {
                interlinearRun.lines.add(readRun(parser))
            }
            eventType = parser.next()
        }
        return interlinearRun
    }

    /**
     * Only formatting values that are set are written, so null (inherited) values stay absent and
     * read back as null.
     */
    private fun appendRun(builder: StringBuilder, run: RichTextRun) {
        builder.append('<').append(RUN)
        appendAttribute(builder, "Text", run.text)
        appendAttribute(builder, "FontBold", run.fontBold?.let { formatBoolean(it) })
        appendAttribute(builder, "FontItalic", run.fontItalic?.let { formatBoolean(it) })
        appendAttribute(builder, "HasUnderline", run.hasUnderline?.let { formatBoolean(it) })
        appendAttribute(builder, "FontVariant", run.fontVariant?.name)
        appendAttribute(builder, "ForegroundColor", run.foregroundColor?.let { formatColor(it) })
        appendAttribute(builder, "BackgroundColor", run.backgroundColor?.let { formatColor(it) })
        builder.append(" />")
    }

    /**
     * Looks the name up with no namespace.
     */
    private fun attribute(parser: XmlPullParser, name: String): String? = parser.getAttributeValue(null, name)

    private fun appendAttribute(builder: StringBuilder, name: String, value: String?) {
        if (value == null) {
            return
        }
        builder.append(' ').append(name).append("=\"")
        // Escapes the characters that would end or break a double-quoted attribute. Newline,
        // carriage return and tab are written as character references, because XML attribute-value
        // normalisation would otherwise turn them into spaces on reading.
        for (c in value) {
            when (c) {
                '&' -> builder.append("&amp;")
                '<' -> builder.append("&lt;")
                '>' -> builder.append("&gt;")
                '"' -> builder.append("&quot;")
                '\n' -> builder.append("&#10;")
                '\r' -> builder.append("&#13;")
                '\t' -> builder.append("&#9;")
                else -> builder.append(c)
            }
        }
        builder.append('"')
    }

    private fun resolveUri(value: String, baseUri: Uri?): Uri {
        val uri = Uri.parse(value)
        // An absolute value, or any value when no base is given, is returned as parsed.
        if (baseUri == null || uri.isAbsolute) {
            return uri
        }
        return try {
            // java.net.URI applies standard relative resolution, e.g. "img/a.png" against
            // ".../doc/x.xml" gives ".../doc/img/a.png". A value java.net.URI rejects falls back
            // to the unresolved Uri.
            Uri.parse(URI(baseUri.toString()).resolve(URI(value)).toString())
        } catch (e: URISyntaxException) {
            uri
        }
    }

    companion object {
        private const val TAG = "RichTextSerializer"
        private const val FRAGMENT_ROOT = "RichTextFragment"
        private const val PARAGRAPH = "Paragraph"
        private const val RUN = "Run"
        private const val URI_LINK = "UriLink"
        private const val REFERENCE = "Reference"
        private const val URI_MEDIA = "UriMedia"
        private const val INTERLINEAR_RUN = "InterlinearRun"
        // Where the parser processes namespaces, xml:lang comes back as lang in this namespace.
        private const val XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace"

        /**
         * Created on first use and then shared. Reading and writing keep all their working state
         * in local variables, so calls on the shared instance do not affect each other.
         */
        private val defaultSerializer by lazy { RichTextSerializer(DefaultDataTypeManager()) }

        /** A shared serializer that loads references with the app's default data types. */
        fun defaultInstance(): RichTextSerializer = defaultSerializer

        /** "True" or "False", case-insensitive; anything else is null. */
        private fun parseBoolean(value: String?): Boolean? = when {
            // Kotlin's equals on a nullable String returns false for null, so a missing attribute
            // falls through to null.
            value.equals("true", ignoreCase = true) -> true
            value.equals("false", ignoreCase = true) -> false
            else -> null
        }

        private fun formatBoolean(value: Boolean): String = if (value) "True" else "False"

        /** Hex ARGB with or without '#', e.g. "ffffeb3b"; six digits are taken as opaque RGB. */
        internal fun parseColor(value: String): Int? {
            val hex = value.trim().removePrefix("#")
            val color = hex.toLongOrNull(16) ?: return null
            return when (hex.length) {
                // Six digits get an opaque alpha byte, e.g. "336699" becomes 0xff336699. Eight
                // digits are narrowed to Int with the alpha in the top byte, so "80ffffff" becomes
                // a negative Int.
                6 -> (color or 0xff000000L).toInt()
                8 -> color.toInt()
                else -> null
            }
        }

        /**
         * Always eight lowercase hex digits. %x prints a negative Int's two's-complement bits,
         * e.g. opaque black as "ff000000", so parseColor reads the same value back.
         */
        private fun formatColor(color: Int): String = String.format(Locale.US, "%08x", color)

        /** Whole numbers are written without a fraction, e.g. 12.0 as "12". */
        private fun formatNumber(value: Double): String =
            if (value == Math.rint(value) && !value.isInfinite()) value.toLong().toString() else value.toString()

        /** "left,top,right,bottom"; one value is used for all sides, two for left/right and top/bottom. */
        private fun parseThickness(value: String): RichTextFrameThickness? {
            // If any part is not a number, the whole value is null, through the non-local return
            // out of map.
            val parts = value.split(',').map { it.trim().toDoubleOrNull() ?: return null }
            return when (parts.size) {
                1 -> RichTextFrameThickness(parts[0], parts[0], parts[0], parts[0])
                // Two values are paired as left/right and top/bottom, e.g. "4,8" gives left 4, top
                // 8, right 4, bottom 8. Three values, or more than four, give null.
                2 -> RichTextFrameThickness(parts[0], parts[1], parts[0], parts[1])
                4 -> RichTextFrameThickness(parts[0], parts[1], parts[2], parts[3])
                else -> null
            }
        }

        /**
         * All four sides are always written, so a one- or two-value margin that was read in is
         * written back in the four-value form.
         */
        private fun formatThickness(thickness: RichTextFrameThickness): String =
            listOf(thickness.left, thickness.top, thickness.right, thickness.bottom).joinToString(",") { formatNumber(it) }
    }
}
