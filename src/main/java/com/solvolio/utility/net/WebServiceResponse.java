package com.solvolio.utility.net;

import android.util.Log;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * A generic representation of the response from a request to a web service.
 */
public class WebServiceResponse {
    private static final String TAG = WebServiceResponse.class.getName();
    private final WebServiceRequest m_request;
    private final int m_statusCode;
    private final Map<String, List<String>> m_headers;
    private final WebServiceReceiveContent m_content;
    /**
     * Filled on the first successful read and reused afterwards; stays null after a failed read,
     * so a later call tries the stream again.
     */
    private byte[] m_responseData;

    public WebServiceResponse(WebServiceRequest request, int statusCode, Map<String, List<String>> headers,
                              WebServiceReceiveContent content) {
        this.m_request = request;
        this.m_statusCode = statusCode;
        this.m_headers = headers;
        this.m_content = content;
    }

    /**
     * Returns the request associated with this response.
     * @return The request associated with this response.
     */
    public WebServiceRequest getRequest() {
        return m_request;
    }

    /**
     * Returns the status code, such as 200 or 404, received from the request.
     * @return The status code received from the request.
     */
    public int getStatusCode() {
        return m_statusCode;
    }

    /**
     * Returns all the headers received from the response.
     * @return All the headers received from the response.
     */
    public Map<String, List<String>> getHeaders() {
        return m_headers;
    }

    /**
     * Returns the content received from the response.
     * @return The received content
     */
    public WebServiceReceiveContent getContent() {
        return m_content;
    }

    /**
     * Returns the raw data of the response, or null if the stream data cannot be read.
     * @return The raw data.
     */
    public byte[] getResponseData() {
        if (m_responseData == null) {
            try {
                // Try-with-resources skips closing a null resource, so a null stream leaves the
                // data null without throwing.
                try (InputStream inputStream = m_content.getStream()) {
                    if (inputStream != null) {
                        m_responseData = ByteStreams.toByteArray(inputStream);
                    }
                }
            } catch (IOException e) {
                // The error stream is read only to log the server's error body; the result stays
                // null.
                try {
                    try (InputStream inputStream = m_content.getErrorStream()) {
                        if (inputStream != null) {
                            byte[] bytes = ByteStreams.toByteArray(inputStream);
                            // Decoded with the platform default charset, which on Android is
                            // UTF-8.
                            String text = new String(bytes);
                            Log.w(TAG, "bytes! " + text);
                        }
                    }
                } catch (IOException f) {
                    Log.w(TAG, "caught other exception copying stream to bytes: ", f);
                }
                Log.w(TAG, "caught exception copying stream to bytes: ", e);
            }
        }
        return m_responseData;
    }

    /**
     * Returns the web service's response content as a string, or null if it cannot be read.
     * @return The response string.
     */
    public String getResponseText() {
        byte[] responseData = getResponseData();
        // Null passes through when the data could not be read.
        return responseData == null ? null : new String(responseData);
    }

    /**
     * Retrieves the value of the Etag header for the response.
     * @return An Etag as a string.
     */
    public String getResponseEtag() {
        return getValueForHeaderName("Etag");
    }

    private String getValueForHeaderName(String headerName) {
        if (headerName == null) {
            return null;
        } else {
            // A linear, case-insensitive scan, since header names are case-insensitive: keys
            // "ETag" and "etag" both match. A null key never matches, because
            // equalsIgnoreCase(null) is false.
            for (Map.Entry<String, List<String>> header : m_headers.entrySet()) {
                if (headerName.equalsIgnoreCase(header.getKey())) {
                    List<String> values = header.getValue();
                    // Only the first value is returned; a header present with no values gives "",
                    // an absent one gives null.
                    return values.isEmpty() ? "" : values.get(0);
                }
            }

            return null;
        }
    }
}
