/*
 * Repricing reply parsed by Gson; rooms and sailing may be null when absent from the JSON.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class CabinRepricingResponse(
    @SerializedName("rooms")   val rooms: List<CabinRoomResult>?,
    @SerializedName("sailing") val sailing: CabinSailing?,
)
