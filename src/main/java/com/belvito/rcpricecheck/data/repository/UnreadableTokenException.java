package com.belvito.rcpricecheck.data.repository;

/**
 * Thrown when a sign-in response arrived but no token could be read from it.
 */
public final class UnreadableTokenException extends Exception {
    /**
     * Keeps the underlying failure as the cause.
     */
    public UnreadableTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
