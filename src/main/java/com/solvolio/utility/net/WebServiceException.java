package com.solvolio.utility.net;

/**
 * Thrown when a request to a web service cannot be made or its response cannot be read.
 */
public class WebServiceException extends Exception {
    public WebServiceException(String message) {
        super(message);
    }

    public WebServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
