package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.CabinFareData

/**
 * Outcome of resolving what to store for a booking from a read.
 *
 * @param store Fares to store, or null.
 * @param clearHistory Whether the booking's stored history should be cleared.
 */
public data class ReadResolution(
    val store: CabinFareData?,
    val clearHistory: Boolean
)
