package com.belvito.rcpricecheck.data.repository;

/**
 * Thrown when the loyalty information could not be read.
 */
public final class NoLoyaltyInfoException extends Exception {
    /**
     * The message is passed through unchanged.
     */
    public NoLoyaltyInfoException(String message) {
        super(message);
    }
}
