/*
 * Describes one room in a repricing request, serialized by Gson under fixed keys; the type,
 * subtype and category codes are nullable, and occupancy is the only field without a default.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class CabinRoomRequest(
    @SerializedName("stateroomTypeCode")    val stateroomTypeCode: String?,
    @SerializedName("stateroomSubtypeCode") val stateroomSubtypeCode: String?,
    @SerializedName("categoryCode")         val categoryCode: String?,
    @SerializedName("fareCode")             val fareCode: String = "BESTRATE",
    @SerializedName("accessible")           val accessible: Boolean = false,
    @SerializedName("roomNumber")           val roomNumber: String? = null,
    @SerializedName("qualifiers")           val qualifiers: CabinQualifiers = CabinQualifiers(),
    @SerializedName("occupancy")            val occupancy: CabinOccupancy,
)
