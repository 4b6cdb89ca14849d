/*
 * Models one stateroom guest as Gson reads it, with passengerId renamed to guestId, and works out
 * from two optional fields whether the guest counts as checked in.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/**
 * Represents a single guest in a stateroom.
 */
data class Guest(
    @SerializedName("passengerId") val guestId: String?,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("lastName") val lastName: String?,
    @SerializedName("stateroomCategoryCode") val stateroomCategoryCode: String?,
    @SerializedName("stateroomNumber") val stateroomNumber: String?,
    @SerializedName("onlineCheckinStatus") val onlineCheckinStatus: String? = null,
    @SerializedName("arrivalTime") val arrivalTime: String? = null
) {
    /**
     * True if arrivalTime has any non-blank text, or the status equals CHECKED_IN or COMPLETED in
     * any letter case; a null status matches neither, so "completed" without an arrival time still
     * gives true.
     */
    val isCheckedIn: Boolean
        get() = !arrivalTime.isNullOrBlank() || onlineCheckinStatus.equals("CHECKED_IN", ignoreCase = true) || onlineCheckinStatus.equals("COMPLETED", ignoreCase = true)
}
