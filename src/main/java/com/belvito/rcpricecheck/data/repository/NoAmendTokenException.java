package com.belvito.rcpricecheck.data.repository;

/**
 * Thrown when no amend token could be obtained.
 */
public final class NoAmendTokenException extends Exception {
    /**
     * The message is passed through unchanged.
     */
    public NoAmendTokenException(String message) {
        super(message);
    }
}
