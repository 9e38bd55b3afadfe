package com.solvolio.utility.net;

import android.net.Uri;

import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.utility.CloseableBase;

/**
 * Base for clients of the library web services; close releases the connection in use.
 */
public abstract class ServiceBase extends CloseableBase {
    /**
     * The base URL of the library API.
     */
    protected static final String LIBAPI_URL_BASE = LogosBaseUri.getBaseUri().libraryServerSecure;

    private WebServiceConnection m_connection;

    /**
     * Prepares a connection for a request to the URI; it becomes the connection that close releases.
     * An earlier request's connection is left alone: it may still be in use on another thread (a
     * search started while the one before it is still being answered).
     */
    protected WebServiceConnection getOrCreateConnectionForUri(Uri uri) throws WebServiceException {
        m_connection = WebServiceConnection.open(uri.toString());
        return m_connection;
    }

    @Override
    public void close() {
        closeConnection();
        super.close();
    }

    private void closeConnection() {
        if (m_connection != null) {
            m_connection.close();
            m_connection = null;
        }
    }
}
