package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

// ================================
// PRICES ORDER API MODELS
// ================================
data class GuestOrderDetail(
    @SerializedName("id") val passengerId: String?,
    @SerializedName("firstName") val firstName: String?,
    @SerializedName("guestType") val guestType: String?,
    @SerializedName("orderStatus") val orderStatus: String?,
    @SerializedName("stateroomNumber") val stateroomNumber: String?,
    @SerializedName("priceDetails") val priceDetails: GuestPriceDetails?
)
