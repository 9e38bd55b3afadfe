package com.solvolio.utility.net;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the method, headers and body of one HTTP request; the request is sent when a
 * WebServiceRequest reads its response, so headers may be added after the body is written.
 */
public class WebServiceConnection implements Closeable {
    public static final String RequestMethodPost = "POST";

    private final URL m_url;
    private final Map<String, String> m_headers = new LinkedHashMap<>();
    private String m_requestMethod = "GET";
    private ByteArrayOutputStream m_body;
    private HttpURLConnection m_connection;

    private WebServiceConnection(URL url) {
        m_url = url;
    }

    /**
     * Prepares a request to the absolute URI; nothing is sent yet.
     */
    public static WebServiceConnection open(String uri) throws WebServiceException {
        try {
            return new WebServiceConnection(new URL(uri));
        } catch (MalformedURLException e) {
            throw new WebServiceException("Invalid web service URI: " + uri, e);
        }
    }

    /**
     * Sets a request header, replacing an earlier value of the same name.
     */
    public void addHeader(String name, String value) {
        m_headers.put(name, value);
    }

    public void setRequestMethod(String requestMethod) {
        m_requestMethod = requestMethod;
    }

    /**
     * The stream that the request body is written to.
     */
    public OutputStream getOutputStream() {
        if (m_body == null) {
            m_body = new ByteArrayOutputStream();
        }
        return m_body;
    }

    /**
     * Sends the request and returns the connection to read the response from.
     */
    HttpURLConnection send() throws IOException {
        if (m_connection != null) {
            throw new IllegalStateException("The request has already been sent.");
        }
        HttpURLConnection connection = (HttpURLConnection) m_url.openConnection();
        m_connection = connection;
        connection.setRequestMethod(m_requestMethod);
        connection.setRequestProperty("User-Agent", HttpUtility.getUserAgent());
        for (Map.Entry<String, String> header : m_headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (m_body != null) {
            byte[] body = m_body.toByteArray();
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(body);
            }
        }
        return connection;
    }

    /**
     * Releases the connection once the response has been read; safe to call more than once.
     */
    @Override
    public void close() {
        if (m_connection != null) {
            m_connection.disconnect();
        }
    }
}
