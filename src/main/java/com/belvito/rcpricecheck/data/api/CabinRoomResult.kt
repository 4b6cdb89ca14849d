package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every fare field is nullable because a room may offer any subset of the four options; absent
 * ones are dropped rather than treated as errors.
 */
data class CabinRoomResult(
    @SerializedName("baseFare") val baseFare: CabinFareOption?,
    @SerializedName("baseRefundableFare") val baseRefundableFare: CabinFareOption?,
    @SerializedName("allIncludedFare") val allIncludedFare: CabinFareOption?,
    @SerializedName("allIncludedRefundableFare") val allIncludedRefundableFare: CabinFareOption?
) {
    // All available fare options for this room, labeled.
    fun fareList(): List<Pair<String, CabinFareOption>> = listOfNotNull(
        baseFare?.let { "Base Fare" to it },
        baseRefundableFare?.let { "Base Refundable" to it },
        allIncludedFare?.let { "All Included" to it },
        allIncludedRefundableFare?.let { "All Included Refundable" to it }
    )

    // Resolve the one fare option matching the Refundable + All-Included
    // flags. The 4 combinations map to 4 fields:
    //   neither          -> baseFare
    //   refundable only  -> baseRefundableFare
    //   all-incl only    -> allIncludedFare
    //   both             -> allIncludedRefundableFare
    fun matchingFare(refundable: Boolean, allIncluded: Boolean): Pair<String, CabinFareOption>? {
        // Order matters: the combined case must be tested first, or allIncluded alone would catch
        // it and return allIncludedFare instead.
        val named = when {
            allIncluded && refundable -> "All Included Refundable" to allIncludedRefundableFare
            allIncluded               -> "All Included" to allIncludedFare
            refundable                -> "Base Refundable" to baseRefundableFare
            else                      -> "Base Fare" to baseFare
        }
        // Returns null when the selected field is absent; it never falls back to another fare
        // option.
        return named.second?.let { named.first to it }
    }
}
