/*
 * Builds a request that carries JSON both ways on a WebServiceConnection. The constructor sets the
 * Accept header, and setJsonContent serializes an object into the body buffer. getJsonResponse
 * sends the request through the base getResponse, whose createResponse hook is overridden here so
 * that the reply is parsed as the content class given to create.
 */
package com.solvolio.utility.net;

import com.solvolio.utility.JsonUtility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A web service request that sends and expects JSON; the response's content is read as the
 * class given to create.
 */
public class JsonWebServiceRequest<T> extends WebServiceRequest {
    /**
     * Handed to each response so that its jsonContent is read as this class.
     */
    private final Class<T> m_contentClass;

    private JsonWebServiceRequest(WebServiceConnection connection, Class<T> contentClass) {
        super(connection);
        m_contentClass = contentClass;
        connection.addHeader("Accept", "application/json");
    }

    public static <T> JsonWebServiceRequest<T> create(WebServiceConnection connection, Class<T> contentClass) {
        return new JsonWebServiceRequest<>(connection, contentClass);
    }

    public JsonWebServiceRequest<T> setRequestMethod(String requestMethod) {
        getConnection().setRequestMethod(requestMethod);
        return this;
    }

    /**
     * Writes the object as the JSON body of the request.
     */
    public JsonWebServiceRequest<T> setJsonContent(Object content) throws WebServiceException {
        // A null result from the serializer becomes a WebServiceException before any header or
        // byte is added.
        String json = JsonUtility.toJson(content);
        if (json == null) {
            throw new WebServiceException("Failed to write the request content as JSON.");
        }
        getConnection().addHeader("Content-Type", "application/json; charset=utf-8");
        try {
            // This writes into the connection's in-memory buffer. Nothing is sent until the
            // response is read, so the Content-Type header set just above still goes out with the
            // request.
            getConnection().getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new WebServiceException("Failed to write the request content.", e);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public JsonWebServiceResponse<T> getJsonResponse() throws WebServiceException {
        // The cast holds because getResponse builds its response through createResponse below.
        // Later calls return that same cached response.
        return (JsonWebServiceResponse<T>) getResponse();
    }

    @Override
    protected WebServiceResponse createResponse(int statusCode, HttpURLConnection connection) {
        return new JsonWebServiceResponse<>(this, statusCode, connection.getHeaderFields(),
                new WebServiceReceiveContent(connection), m_contentClass);
    }
}
