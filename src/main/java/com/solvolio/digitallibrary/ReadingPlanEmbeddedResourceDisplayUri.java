/*
 * Carries a reading plan document id and a session index inside a link of kind readingplan. toUri
 * writes them as the doc and session query parameters, and fromUri reads those same two parameters
 * back. fromUri gives null when doc is missing or when parseInteger returns null for session.
 */
package com.solvolio.digitallibrary;

import android.net.Uri;

import com.solvolio.commonlogos.resourcedisplay.EmbeddedResourceDisplayUri;

/**
 * The link that marks a session of a reading plan (a document) as read.
 */
public final class ReadingPlanEmbeddedResourceDisplayUri extends EmbeddedResourceDisplayUri {
    public static final String KIND = "readingplan";

    private final String m_documentId;
    private final int m_sessionIndex;

    public ReadingPlanEmbeddedResourceDisplayUri(String documentId, int sessionIndex) {
        m_documentId = documentId;
        m_sessionIndex = sessionIndex;
    }

    /**
     * Callers must handle the null result, since no partial object is ever built.
     */
    public static ReadingPlanEmbeddedResourceDisplayUri fromUri(Uri uri) {
        String documentId = uri.getQueryParameter("doc");
        Integer sessionIndex = parseInteger(uri.getQueryParameter("session"));
        return documentId == null || sessionIndex == null ? null : new ReadingPlanEmbeddedResourceDisplayUri(documentId, sessionIndex);
    }

    public String getDocumentId() {
        return m_documentId;
    }

    public int getSessionIndex() {
        return m_sessionIndex;
    }

    @Override
    public Uri toUri() {
        return createUriBuilder(KIND).appendQueryParameter("doc", m_documentId)
            .appendQueryParameter("session", Integer.toString(m_sessionIndex)).build();
    }
}
