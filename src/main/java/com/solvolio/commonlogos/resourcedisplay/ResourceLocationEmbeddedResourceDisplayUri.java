/*
 * Holds a resource id with an optional saved position and an optional reference, and converts it
 * to and from an embedded display URI. fromUri reads the query parameters "id", "pos" and "ref".
 * toUri writes them under the "resourcelocation" kind and leaves out "pos" and "ref" when they are
 * null, so a round trip keeps a missing value missing.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.net.Uri;

/**
 * A link to a place in a resource: by saved position, or else by reference.
 */
public final class ResourceLocationEmbeddedResourceDisplayUri extends EmbeddedResourceDisplayUri {
    public static final String KIND = "resourcelocation";

    private final String m_resourceId;
    private final String m_position;
    private final String m_reference;

    public ResourceLocationEmbeddedResourceDisplayUri(String resourceId, String position, String reference) {
        m_resourceId = resourceId;
        m_position = position;
        m_reference = reference;
    }

    /**
     * Returns null when the URI has no "id" parameter; a missing "pos" or "ref" comes back as a
     * null position or reference.
     */
    public static ResourceLocationEmbeddedResourceDisplayUri fromUri(Uri uri) {
        String resourceId = uri.getQueryParameter("id");
        return resourceId == null ? null : new ResourceLocationEmbeddedResourceDisplayUri(resourceId, uri.getQueryParameter("pos"), uri.getQueryParameter("ref"));
    }

    public String getResourceId() {
        return m_resourceId;
    }

    public String getPosition() {
        return m_position;
    }

    public String getReference() {
        return m_reference;
    }

    @Override
    public Uri toUri() {
        Uri.Builder builder = createUriBuilder(KIND).appendQueryParameter("id", m_resourceId);
        if (m_position != null) {
            builder.appendQueryParameter("pos", m_position);
        }
        if (m_reference != null) {
            builder.appendQueryParameter("ref", m_reference);
        }
        return builder.build();
    }
}
