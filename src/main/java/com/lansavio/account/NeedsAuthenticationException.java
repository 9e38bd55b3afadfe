package com.lansavio.account;

/**
 * Thrown when the account's token can no longer be used and the user must sign in again.
 */
public class NeedsAuthenticationException extends Exception {
    public NeedsAuthenticationException(String message) {
        super(message);
    }
}
