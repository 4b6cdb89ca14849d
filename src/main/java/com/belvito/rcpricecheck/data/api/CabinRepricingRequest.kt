/*
 * Request body for a cabin repricing call, serialized by Gson under fixed JSON keys, naming a
 * package and sail date and carrying the rooms to price.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class CabinRepricingRequest(
    @SerializedName("countryCode")   val countryCode: String?,
    @SerializedName("packageId")     val packageId: String,
    @SerializedName("sailDate")      val sailDate: String,
    @SerializedName("currencyCode")  val currencyCode: String,
    @SerializedName("language")      val language: String = "en",
    @SerializedName("loyaltyNumber") val loyaltyNumber: String? = null,
    @SerializedName("rooms")         val rooms: List<CabinRoomRequest>,
)
