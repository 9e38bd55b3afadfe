package com.lansavio.account;

/**
 * Thrown when there is no signed-in account to authorize a request with.
 */
public class AccountMissingException extends Exception {
    public AccountMissingException(String message) {
        super(message);
    }
}
