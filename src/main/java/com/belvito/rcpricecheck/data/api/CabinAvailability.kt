package com.belvito.rcpricecheck.data.api

/**
 * Whether a cabin is available.
 *
 * @param isAvailable true if the cabin is available.
 * @param reason      why the cabin is unavailable, if given.
 */
data class CabinAvailability(
    val isAvailable: Boolean,
    val reason: CabinUnavailableReason? = null
)
