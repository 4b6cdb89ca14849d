package com.belvito.rcpricecheck.data.api

/**
 * Why a cabin repricing came back without today's fare.
 */
enum class CabinUnavailableReason {
    /** The sailing itself gets no current quote. */
    SAILING_UNAVAILABLE,

    /** The sailing is quoted, but the booked cabin category is not on sale now. */
    CATEGORY_SOLD_OUT,
}
