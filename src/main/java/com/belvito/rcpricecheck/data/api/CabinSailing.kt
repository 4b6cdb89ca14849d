/*
 * Gson maps the sailing's JSON "itinerary" object here, leaving null when absent.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class CabinSailing(@SerializedName("itinerary") val itinerary: CabinItinerary?)
