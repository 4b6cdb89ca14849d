package com.belvito.rcpricecheck.data.repository;

/**
 * Thrown when a fare page was read but the expected fare was not found on it.
 */
public final class FareMissingFromPageException extends Exception {
    /**
     * The message is passed through unchanged.
     */
    public FareMissingFromPageException(String message) {
        super(message);
    }
}
