package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/**
 * A single cabin fare option as returned by the fare options API.
 */
data class CabinFareOption(
    @SerializedName("pricing") val pricing: CabinFarePricing?,
    @SerializedName("gratuities") val gratuities: Double?,
    @SerializedName("insurance") val insurance: Double?
) {
    /**
     * A zero or negative amount is treated as no price, so callers see null instead of a free
     * fare.
     */
    val totalPrice: Double?
        get() = pricing?.amount?.takeIf { it > 0.0 }

    val cruiseSubtotal: Double?
        get() = pricing?.invoice?.subtotal

    /**
     * Missing credits count as 0.0, which keeps isLikelyNewBookingFare false unless a flash sale
     * is present.
     */
    val obc: Double
        get() = pricing?.invoice?.onboardCredits ?: 0.0

    val discountItems: List<CabinDiscountItem>
        get() = pricing?.invoice?.discount?.items ?: emptyList()

    val hasFlashSale: Boolean
        get() = discountItems.any { it.isFlashSale }

    /** True when this fare likely is a *new booking* price (flash sale or OBC). */
    val isLikelyNewBookingFare: Boolean
        get() = obc > 0.0 || hasFlashSale

    /**
     * Blank descriptions are dropped and repeats collapsed, so two identical promo lines yield one
     * entry.
     */
    val promoDescriptions: List<String>
        get() = discountItems.mapNotNull { it.description?.takeIf(String::isNotBlank) }.distinct()
}
