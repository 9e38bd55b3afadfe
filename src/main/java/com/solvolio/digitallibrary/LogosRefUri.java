package com.solvolio.digitallibrary;

import android.net.Uri;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.android.ApplicationUtility;

/**
 * A link to a reference in no particular resource, "logosref:&lt;saved reference&gt;" (Uri.encode'd).
 */
public final class LogosRefUri {
    public static final String SCHEME = "logosref";

    private final Uri m_uri;
    private final String m_reference;

    private LogosRefUri(Uri uri, String reference) {
        m_uri = uri;
        m_reference = reference;
    }

    /**
     * The URI, or null when it is not a logosref URI with a reference.
     */
    public static LogosRefUri tryCreate(Uri uri) {
        if (uri == null || !SCHEME.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String reference = uri.getSchemeSpecificPart();
        return reference == null || reference.isEmpty() ? null : new LogosRefUri(uri, reference);
    }

    public static LogosRefUri create(IDataTypeReference reference) {
        return new LogosRefUri(Uri.parse(SCHEME + ":" + Uri.encode(reference.saveToString())), reference.saveToString());
    }

    public Uri getUri() {
        return m_uri;
    }

    /**
     * The reference, or null when it can't be loaded.
     */
    public IDataTypeReference getReference() {
        return LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(m_reference);
    }
}
