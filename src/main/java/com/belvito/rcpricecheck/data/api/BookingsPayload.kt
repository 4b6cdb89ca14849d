package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/** Wrapper for the profileBookings list. */
data class BookingsPayload(
    @SerializedName("profileBookings") val profileBookings: List<Reservation>?
)
