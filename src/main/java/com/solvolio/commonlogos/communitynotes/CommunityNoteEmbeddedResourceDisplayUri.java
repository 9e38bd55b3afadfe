/*
 * Converts a community note link to and from an Android Uri of kind communitynote. The reference
 * travels in the ref query parameter and the offset in off. toUri writes only the fields that are
 * non-null, and fromUri reads each parameter back, so either one may be absent.
 */
package com.solvolio.commonlogos.communitynotes;

import android.net.Uri;

import com.solvolio.commonlogos.resourcedisplay.EmbeddedResourceDisplayUri;

/**
 * The link of a community notes indicator in the text: the notes on a reference, or on the text at an
 * indexed offset.
 */
public final class CommunityNoteEmbeddedResourceDisplayUri extends EmbeddedResourceDisplayUri {
    public static final String KIND = "communitynote";

    private final String m_reference;
    private final Integer m_offset;

    public CommunityNoteEmbeddedResourceDisplayUri(String reference, Integer offset) {
        m_reference = reference;
        m_offset = offset;
    }

    public static CommunityNoteEmbeddedResourceDisplayUri fromUri(Uri uri) {
        // getQueryParameter returns null for a missing ref, so a link without it gives a null
        // reference.
        return new CommunityNoteEmbeddedResourceDisplayUri(uri.getQueryParameter("ref"), parseInteger(uri.getQueryParameter("off")));
    }

    public String getReference() {
        return m_reference;
    }

    public Integer getOffset() {
        return m_offset;
    }

    @Override
    public Uri toUri() {
        Uri.Builder builder = createUriBuilder(KIND);
        if (m_reference != null) {
            builder.appendQueryParameter("ref", m_reference);
        }
        if (m_offset != null) {
            builder.appendQueryParameter("off", m_offset.toString());
        }
        return builder.build();
    }
}
