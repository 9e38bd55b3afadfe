package com.solvolio.digitallibrary;

import android.net.Uri;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A link to a place in a resource, "logosres:&lt;resource id&gt;?ref=&lt;reference&gt;&amp;pos=&lt;position&gt;&amp;hw=&lt;headword&gt;&amp;art=&lt;article id&gt;&amp;off=&lt;offset&gt;";
 * each query part is optional and every value is Uri.encode'd.
 */
public final class LogosResUri {
    public static final String SCHEME = "logosres";

    private static final String REFERENCE = "ref";
    private static final String POSITION = "pos";
    private static final String HEADWORD = "hw";
    private static final String ARTICLE = "art";
    private static final String OFFSET = "off";

    private final Uri m_uri;
    private final String m_resourceId;
    private final Map<String, String> m_parameters;

    /**
     * @throws IllegalArgumentException if the text is not a logosres URI with a resource id
     */
    public LogosResUri(String uriString) {
        this(Uri.parse(uriString));
    }

    /**
     * @throws IllegalArgumentException if the URI is not a logosres URI with a resource id
     */
    public LogosResUri(Uri uri) {
        if (uri == null || !SCHEME.equalsIgnoreCase(uri.getScheme())) {
            throw new IllegalArgumentException("Not a logosres URI: " + uri);
        }
        String specificPart = uri.getEncodedSchemeSpecificPart();
        int queryStart = specificPart == null ? -1 : specificPart.indexOf('?');
        String encodedId = queryStart == -1 ? specificPart : specificPart.substring(0, queryStart);
        if (encodedId == null || encodedId.isEmpty()) {
            throw new IllegalArgumentException("No resource id in logosres URI: " + uri);
        }
        m_uri = uri;
        m_resourceId = Uri.decode(encodedId);
        m_parameters = new LinkedHashMap<>();
        if (queryStart != -1) {
            for (String part : specificPart.substring(queryStart + 1).split("&")) {
                int separator = part.indexOf('=');
                if (separator > 0) {
                    m_parameters.put(Uri.decode(part.substring(0, separator)), Uri.decode(part.substring(separator + 1)));
                }
            }
        }
    }

    /**
     * The URI, or null when the text is not a logosres URI with a resource id.
     */
    public static LogosResUri tryCreate(String uriString) {
        return uriString == null ? null : tryCreate(Uri.parse(uriString.trim()));
    }

    /**
     * The URI, or null when it is not a logosres URI with a resource id.
     */
    public static LogosResUri tryCreate(Uri uri) {
        try {
            return uri == null ? null : new LogosResUri(uri);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Builds the URI from its parts; null parts are left out.
     */
    public static LogosResUri create(String resourceId, String reference, String position, String headword, String article, Integer offset) {
        StringBuilder builder = new StringBuilder(SCHEME).append(':').append(Uri.encode(resourceId));
        char separator = '?';
        String[][] parts = {
            {REFERENCE, reference},
            {POSITION, position},
            {HEADWORD, headword},
            {ARTICLE, article},
            {OFFSET, offset == null ? null : offset.toString()}
        };
        for (String[] part : parts) {
            if (part[1] != null) {
                builder.append(separator).append(part[0]).append('=').append(Uri.encode(part[1]));
                separator = '&';
            }
        }
        return new LogosResUri(builder.toString());
    }

    public Uri getUri() {
        return m_uri;
    }

    public String getResourceId() {
        return m_resourceId;
    }

    /**
     * The reference the link goes to, or null when it has none or it can't be loaded.
     */
    public IDataTypeReference getReference() {
        String reference = m_parameters.get(REFERENCE);
        return reference == null ? null : LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(reference);
    }

    /**
     * The saved resource position, as saved by ResourcePosition.
     */
    public String getPosition() {
        return m_parameters.get(POSITION);
    }

    public String getHeadword() {
        return m_parameters.get(HEADWORD);
    }

    public String getArticle() {
        return m_parameters.get(ARTICLE);
    }

    /**
     * The indexed offset, or null when it has none or it is not a number.
     */
    public Integer getOffset() {
        String offset = m_parameters.get(OFFSET);
        try {
            return offset == null ? null : Integer.valueOf(offset);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return m_uri.toString();
    }
}
