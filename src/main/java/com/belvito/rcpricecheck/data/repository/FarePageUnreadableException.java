package com.belvito.rcpricecheck.data.repository;

/**
 * Thrown when a fare page loaded but did not yield a readable price.
 */
public final class FarePageUnreadableException extends Exception {
    /**
     * The message is passed through unchanged.
     */
    public FarePageUnreadableException(String message) {
        super(message);
    }
}
