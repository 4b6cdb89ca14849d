/*
 * Gson fills every field from its @SerializedName key, and all of them are nullable, so any
 * missing key gives null.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/**
 * The last three parameters default to null, so Kotlin code can build one from title, price and
 * promo alone.
 */
data class CatalogProductPayload(
    @SerializedName("title") val title: String?,
    @SerializedName("startingFromPrice") val startingFromPrice: StartingFromPrice?,
    @SerializedName("promoDescription") val promoDescription: PromoDescription?,
    @SerializedName("durationInMins") val durationInMins: Int? = null,
    @SerializedName("activityLevel") val activityLevel: String? = null,
    @SerializedName("bookingOfferingData") val bookingOfferingData: BookingOfferingData? = null
)
