package com.belvito.rcpricecheck.data.repository;

/**
 * One retried network attempt.
 *
 * reason: why the attempt failed
 * attempt: the attempt that failed
 * The maximum number of attempts is fixed at 3.
 */
public final class NetworkRetryEvent {
    public final NetworkRetryReason reason;
    public final int attempt;

    /**
     * The maximum attempt count is not stored; it is always 3 in hashCode and toString.
     */
    public NetworkRetryEvent(NetworkRetryReason reason, int attempt) {
        this.reason = reason;
        this.attempt = attempt;
    }

    /**
     * Two events are equal when both reason and attempt match; reason compares by identity because
     * it is an enum.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof NetworkRetryEvent) {
            NetworkRetryEvent event = (NetworkRetryEvent) o;
            if (reason == event.reason && attempt == event.attempt) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // reason must not be null or hashing throws.
        int result = reason.hashCode() * 31;
        // the trailing 3 is the hash of the fixed maximum attempt count
        return (Integer.hashCode(attempt) + result) * 31 + 3;
    }

    @Override
    public final String toString() {
        return "NetworkRetryEvent(reason=" + reason + ", attempt=" + attempt + ", maxAttempts=3)";
    }
}
