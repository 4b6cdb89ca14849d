/*
 * Adult and child guest counts for a cabin; childCount defaults to zero when a Kotlin caller omits
 * it.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class CabinOccupancy(
    @SerializedName("adultCount") val adultCount: Int,
    @SerializedName("childCount") val childCount: Int = 0
)
