package com.belvito.rcpricecheck.data.repository;

/**
 * Thrown when a login attempt is refused.
 */
public final class LoginRefusedException extends Exception {
    /**
     * Keeps the underlying failure as the cause.
     */
    public LoginRefusedException(String message, Throwable cause) {
        super(message, cause);
    }
}
