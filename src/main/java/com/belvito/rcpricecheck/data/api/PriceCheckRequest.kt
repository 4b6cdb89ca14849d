/*
 * Price-check request body serialized by Gson, whose guests list carries PriceGuest entries and
 * whose quantity defaults to 1.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class PriceCheckRequest(
    @SerializedName("productCode") val productCode: String,
    @SerializedName("quantity") val quantity: Int = 1,
    @SerializedName("signOnReservationId") val reservationId: String,
    @SerializedName("signOnPassengerId") val passengerId: String,
    @SerializedName("guests") val guests: List<PriceGuest>,
    @SerializedName("offeringId") val offeringId: String
)
