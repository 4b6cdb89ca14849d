package com.belvito.rcpricecheck.data.repository;

/**
 * Thrown when a login is asked for but no credentials have been saved.
 */
public final class NoSavedLoginException extends Exception {
    /**
     * The message is passed through unchanged.
     */
    public NoSavedLoginException(String message) {
        super(message);
    }
}
