package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/**
 * Passenger reference of a booking link.
 */
data class BookingLinkReference(
    @SerializedName("vdsId") val vdsId: String?,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("lastName") val lastName: String?,
    @SerializedName("passengerId") val passengerId: Long?,
)
