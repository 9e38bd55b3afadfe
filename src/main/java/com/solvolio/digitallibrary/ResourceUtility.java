package com.solvolio.digitallibrary;

import android.util.Pair;
import android.util.Xml;

import com.solvolio.commonlogos.LogosServices;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Reads the data files that come with a resource.
 */
public final class ResourceUtility {
    private static final ResourceFieldSet TITLE_FIELDS = new ResourceFieldSet(ResourceField.TITLE,
        ResourceField.CUSTOM_TITLE, ResourceField.ABBREVIATED_TITLE, ResourceField.CUSTOM_ABBREVIATED_TITLE);

    private ResourceUtility() {
    }

    /**
     * The catalog's best title of the alternate title resource, or of the resource itself when
     * there is no alternate or the catalog does not know it.
     */
    public static String getBestResourceTitle(String resourceId, String alternateTitleResourceId) {
        ILibraryCatalog catalog = LogosServices.getLibraryCatalog();
        IResourceInfo info = alternateTitleResourceId == null ? null : catalog.getResourceInfo(alternateTitleResourceId, TITLE_FIELDS);
        if (info == null) {
            info = catalog.getResourceInfo(resourceId, TITLE_FIELDS);
        }
        return IResourceInfoUtility.getBestTitle(info);
    }

    /**
     * The catalog's best title and best abbreviated title of the resource.
     */
    public static Pair<String, String> getBestResourceTitles(String resourceId) {
        IResourceInfo info = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, TITLE_FIELDS);
        return Pair.create(IResourceInfoUtility.getBestTitle(info), IResourceInfoUtility.getBestAbbreviatedTitle(info));
    }

    /**
     * Reads a verse map: &lt;VerseMap&gt; holding &lt;Book Number LongTitle&gt; elements, each holding
     * &lt;Chapter Number RelativePosition LastVerse&gt; elements. A malformed file throws IOException.
     *
     * @param compressed whether the stream is gzipped
     */
    public static VerseMapData loadVerseMap(String resourceId, InputStream stream, boolean compressed) throws IOException {
        List<VerseMapBookEntryData> books = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(compressed ? new GZIPInputStream(stream) : stream, "UTF-8");

            int bookNumber = 0;
            String longTitle = null;
            List<VerseMapChapterEntryData> chapters = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "Book".equals(parser.getName())) {
                    bookNumber = Integer.parseInt(parser.getAttributeValue(null, "Number"));
                    longTitle = parser.getAttributeValue(null, "LongTitle");
                    chapters = new ArrayList<>();
                } else if (event == XmlPullParser.START_TAG && "Chapter".equals(parser.getName()) && chapters != null) {
                    chapters.add(new VerseMapChapterEntryData(
                        parser.getAttributeValue(null, "Number"),
                        Float.parseFloat(parser.getAttributeValue(null, "RelativePosition")),
                        Integer.parseInt(parser.getAttributeValue(null, "LastVerse"))));
                } else if (event == XmlPullParser.END_TAG && "Book".equals(parser.getName()) && chapters != null) {
                    books.add(new VerseMapBookEntryData(bookNumber, longTitle, chapters));
                    chapters = null;
                }
            }
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("Invalid verse map of " + resourceId, e);
        }

        return new VerseMapData(books);
    }
}
