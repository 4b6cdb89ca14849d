package com.belvito.rcpricecheck.data.repository;

/**
 * Thrown when the cabin price history recorded against the old fare type could not be
 * cleared.
 */
public final class CabinHistoryNotClearedException extends Exception {
    public final boolean entryKept;

    /**
     * entryKept is stored as given and is only read by whoever catches the exception.
     */
    public CabinHistoryNotClearedException(boolean entryKept) {
        super("could not clear the cabin history recorded against the old fare type");
        this.entryKept = entryKept;
    }
}
