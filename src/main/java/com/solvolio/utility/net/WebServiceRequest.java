package com.solvolio.utility.net;

import com.lansavio.account.OAuthUtility;
import com.lansavio.account.OurAccountManager;
import com.solvolio.commonlogos.CommonLogosServices;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Sends the request prepared on a WebServiceConnection and wraps the reply.
 */
public class WebServiceRequest {
    private final WebServiceConnection m_connection;
    private WebServiceResponse m_response;

    public WebServiceRequest(WebServiceConnection connection) {
        m_connection = connection;
    }

    protected WebServiceConnection getConnection() {
        return m_connection;
    }

    /**
     * Adds the signed-in user's Authorization header. Without a signed-in user, optionNoAuth
     * allows the request to go out with the app's consumer authorization instead; otherwise a
     * WebServiceException is thrown.
     */
    public void addAuthHeader(boolean optionNoAuth) throws WebServiceException {
        String authorization;
        try {
            OurAccountManager accountManager = OurAccountManager.getInstance();
            if (accountManager != null && accountManager.isAuthenticated()) {
                authorization = accountManager.getHttpAuthorizeHeaderValue(accountManager.getAuthToken());
            } else if (optionNoAuth) {
                authorization = OAuthUtility.getAuthorizationHeader(
                        CommonLogosServices.getProductConfiguration().getConsumerToken(),
                        CommonLogosServices.getProductConfiguration().getConsumerSecret());
            } else {
                throw new WebServiceException("No signed-in user to authorize the request.");
            }
        } catch (RuntimeException | WebServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new WebServiceException("Failed to authorize the request.", e);
        }
        m_connection.addHeader("Authorization", authorization);
    }

    /**
     * Sends the request on first call and returns its response; later calls return the same
     * response.
     */
    public WebServiceResponse getResponse() throws WebServiceException {
        if (m_response == null) {
            HttpURLConnection connection = send();
            try {
                m_response = createResponse(connection.getResponseCode(), connection);
            } catch (IOException e) {
                throw new WebServiceException("Failed to read the web service response.", e);
            }
        }
        return m_response;
    }

    protected WebServiceResponse createResponse(int statusCode, HttpURLConnection connection) {
        return new WebServiceResponse(this, statusCode, connection.getHeaderFields(), new WebServiceReceiveContent(connection));
    }

    private HttpURLConnection send() throws WebServiceException {
        try {
            return m_connection.send();
        } catch (IOException e) {
            throw new WebServiceException("Failed to send the web service request.", e);
        }
    }
}
