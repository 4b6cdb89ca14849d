/*
 * Pairs a fetched itinerary with the time, in milliseconds, when it was fetched.
 */
package com.belvito.rcpricecheck.data.api

data class CabinItineraryCacheEntry(
    val itinerary: CabinItinerary,
    val fetchedAtMillis: Long
)
