package com.belvito.rcpricecheck.data.repository;

/**
 * Thrown when there is no sign-in token at the moment of a call.
 */
public final class NoSessionException extends Exception {
    /**
     * Takes no arguments; the message is always the same.
     */
    public NoSessionException() {
        super("No sign-in token at the moment of the call");
    }
}
