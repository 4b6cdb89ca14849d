package com.belvito.rcpricecheck.data.repository

/**
 * What a sweep should do with one booking's fares.
 */
public enum class SweepFareSource {
    /** Serve the stored fares. */
    USE_CACHED,

    /** Read this booking's fares now. */
    FETCH,

    /** Leave this booking out. */
    SKIP
}
