/*
 * Gson model for one itinerary segment: its day numbers, port and description, each of which may
 * be absent.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class ItineraryChapter(
    @SerializedName("days")
    val days: List<Int>? = null,

    @SerializedName("port")
    val port: ItineraryPort? = null,

    @SerializedName("description")
    val description: String? = null
)
