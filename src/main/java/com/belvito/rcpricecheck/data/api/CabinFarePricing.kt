/*
 * CabinFareOption treats a null, zero or negative amount here as no total price.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class CabinFarePricing(
    @SerializedName("amount") val amount: Double?,
    @SerializedName("invoice") val invoice: CabinFareInvoice?
)
