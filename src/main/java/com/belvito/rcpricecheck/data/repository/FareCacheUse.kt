package com.belvito.rcpricecheck.data.repository

/**
 * How stored fares are used for one booking's read.
 */
public enum class FareCacheUse {
    /** Serve the stored fares without reading. */
    SERVE_CACHED,

    /** Read live. */
    FETCH,

    /** Read live, but keep the cached values when the read fails. */
    REREAD_KEEP_ON_FAILURE
}
