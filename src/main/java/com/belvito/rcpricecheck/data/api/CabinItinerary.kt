package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/**
 * Itinerary details for a cabin category.
 */
data class CabinItinerary(
    @SerializedName("name") val name: String? = null,
    @SerializedName("sailingNights") val sailingNights: Int? = null,
    @SerializedName("totalNights") val totalNights: Int? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("departurePort") val departurePort: ItineraryPort? = null,
    @SerializedName("arrivalPort") val arrivalPort: ItineraryPort? = null,
    @SerializedName("destination") val destination: ItineraryPort? = null,
    @SerializedName("chapters") val chapters: List<ItineraryChapter>? = null
)
