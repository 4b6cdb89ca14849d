/*
 * One guest in a price-check request's guests list, with its JSON keys mapped one-to-one by
 * SerializedName.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only selected and attachedToReservation have defaults, both false; dob stays an unparsed string.
 */
data class PriceGuest(
    @SerializedName("id") val id: String,
    @SerializedName("firstName") val firstName: String,
    @SerializedName("lastName") val lastName: String,
    @SerializedName("selected") val selected: Boolean = false,
    @SerializedName("dob") val dob: String,
    @SerializedName("reservationId") val reservationId: String,
    @SerializedName("attachedToReservation") val attachedToReservation: Boolean = false
)
