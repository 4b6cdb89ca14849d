package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/** Holds the offerings list. */
data class BookingOfferingData(
    @SerializedName("offerings") val offerings: List<AddOnOffering>? = null,
)
