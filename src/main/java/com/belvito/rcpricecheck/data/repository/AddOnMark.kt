package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.CabinFareData

/**
 * Add-on prices to store for a booking.
 *
 * @param store Add-on prices to store.
 * @param clearHistory Whether the booking's stored history should be cleared.
 */
public data class AddOnMark(
    val store: CabinFareData,
    val clearHistory: Boolean
)
