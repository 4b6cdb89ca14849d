package com.belvito.rcpricecheck.data.repository;

/**
 * What was missing from a booking when a check was asked to run for it.
 * {@code log} is the message written to the log for the skipped check.
 */
public enum MissingForCheck {
    /**
     * Each constant carries the log line for its skipped check; ADD_ON_ constants cover add-on
     * checks and CABIN_ constants cover cabin checks.
     */
    ADD_ON_SHIP("No ship code — cannot check prices for this booking"),
    ADD_ON_SAIL_DATE("No sail date"),
    ADD_ON_GUEST("No passenger ID"),
    CABIN_SAIL_DATE("No sail date for this booking"),
    CABIN_PACKAGE("No package code for this booking"),
    CABIN_CATEGORY("Cabin category code unavailable"),
    CABIN_TYPE("This booking's cabin type is missing or unrecognised");

    /**
     * Fixed at construction, so every use of a constant logs the same text.
     */
    public final String log;

    MissingForCheck(String log) {
        this.log = log;
    }
}
