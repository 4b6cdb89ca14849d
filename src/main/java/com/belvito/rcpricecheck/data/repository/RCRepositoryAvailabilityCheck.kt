package com.belvito.rcpricecheck.data.repository

import com.belvito.rcpricecheck.data.api.CabinUnavailableReason

/**
 * Outcome of a cabin availability check, with the matched subtype and
 * category and the reason a cabin is unavailable, where known.
 */
public data class RCRepositoryAvailabilityCheck(
    val available: Boolean,
    val matchedSubtype: String? = null,
    val matchedCategory: String? = null,
    val reason: CabinUnavailableReason? = null
)
