/*
 * Gson model of starting prices for adult, child and infant, each with promotional and shipboard
 * amounts; getPrice picks one category's price, preferring promotional.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class StartingFromPrice(
    @SerializedName("adultPromotionalPrice") val adultPromotionalPrice: Double?,
    @SerializedName("adultShipboardPrice")   val adultShipboardPrice:   Double?,
    @SerializedName("childPromotionalPrice") val childPromotionalPrice: Double?,
    @SerializedName("childShipboardPrice")   val childShipboardPrice:   Double?,
    @SerializedName("infantPromotionalPrice")val infantPromotionalPrice:Double?,
    @SerializedName("infantShipboardPrice")  val infantShipboardPrice:  Double?,
    @SerializedName("salesUnit")             val salesUnit:             String?
) {
    /** Returns promotional if available, otherwise shipboard, for the given category */
    fun getPrice(priceCategory: String): Double? {
        // Matching ignores case, and any other category, including an empty string, falls back to
        // adult prices.
        val promo = when (priceCategory.lowercase()) {
            "child"  -> childPromotionalPrice
            "infant" -> infantPromotionalPrice
            else     -> adultPromotionalPrice
        }
        // Uses the same category mapping as promo, so both values refer to the same passenger
        // type.
        val shipboard = when (priceCategory.lowercase()) {
            "child"  -> childShipboardPrice
            "infant" -> infantShipboardPrice
            else     -> adultShipboardPrice
        }
        // Example: "CHILD" with childPromotionalPrice null and childShipboardPrice 120.0 returns
        // 120.0; null only when both are null.
        return promo ?: shipboard
    }
}
