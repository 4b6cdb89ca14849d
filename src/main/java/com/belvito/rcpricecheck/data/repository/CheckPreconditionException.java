package com.belvito.rcpricecheck.data.repository;

/**
 * Thrown when a booking is missing something needed to run a check. The message is the
 * log text of what was missing.
 */
public final class CheckPreconditionException extends Exception {
    public final MissingForCheck missing;

    /**
     * The message is always the log text of missing, so missing must not be null.
     */
    public CheckPreconditionException(MissingForCheck missing) {
        super(missing.log);
        this.missing = missing;
    }
}
