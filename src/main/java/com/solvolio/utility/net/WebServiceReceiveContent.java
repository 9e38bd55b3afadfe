package com.solvolio.utility.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The body of a web service response: the stream of a successful response, or the error stream
 * that a failed one (status 400 and above) sends instead.
 */
public class WebServiceReceiveContent {
    private final HttpURLConnection m_connection;

    WebServiceReceiveContent(HttpURLConnection connection) {
        m_connection = connection;
    }

    /**
     * Throws IOException for a response whose status reports an error.
     */
    public InputStream getStream() throws IOException {
        return m_connection.getInputStream();
    }

    /**
     * The error body, or null when there is none.
     */
    public InputStream getErrorStream() {
        return m_connection.getErrorStream();
    }
}
