/*
 * Invoice breakdown whose subtotal, onboard credits (null read as 0.0) and discount items
 * CabinFareOption exposes.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class CabinFareInvoice(
    @SerializedName("subtotal") val subtotal: Double?,
    @SerializedName("onboardCredits") val onboardCredits: Double?,
    @SerializedName("discount") val discount: CabinFareDiscount? = null
)
