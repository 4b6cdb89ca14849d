package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/** An add-on event offering. */
data class AddOnOffering(
    @SerializedName("id") val id: String? = null,
    @SerializedName("dateTime") val dateTime: String? = null,
    @SerializedName("meetingTime") val meetingTime: String? = null,
    @SerializedName("endDateTime") val endDateTime: String? = null,
    @SerializedName("dayOfCruise") val dayOfCruise: Int? = null,
    @SerializedName("portLocation") val portLocation: String? = null,
    @SerializedName("portCode") val portCode: String? = null,
)
