package com.belvito.rcpricecheck.data.api

/**
 * User-supplied paid fare.
 */
data class ManualPaidFare(
    val cruiseFare: Double,
    val isRefundable: Boolean,
    val gratuitiesPrepaid: Boolean = false,
    val allIncluded: Boolean = false
)
