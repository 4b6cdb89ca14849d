package com.belvito.rcpricecheck.data.repository;

/**
 * Thrown when signing in did not succeed.
 */
public final class SignInFailedException extends Exception {
    /**
     * Keeps the underlying failure as the cause.
     */
    public SignInFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
