/*
 * Gson model of a port within an itinerary chapter; every field is nullable and defaults to null.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class ItineraryPort(
    @SerializedName("code")
    val code: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("region")
    val region: String? = null,

    @SerializedName("countryCode")
    val countryCode: String? = null,

)
