package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

// Data classes for price response parsing
data class GuestPriceDetails(
    @SerializedName("subtotal")
    val subtotal: Double?,
    @SerializedName("quantity")
    val quantity: Int?,
    @SerializedName("currency")
    val currency: String?
)
