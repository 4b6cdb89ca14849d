/*
 * Holds one price-check outcome for a booked add-on, comparing paid and current prices to derive
 * savings and an order-history link for the booking.
 */
package com.belvito.rcpricecheck.data.model

import android.net.Uri

data class PriceCheckResult(
    val productName: String,
    val passengerName: String,
    val paidPrice: Double,
    val currentPrice: Double,
    val currency: String,
    val salesUnit: String?,
    val nights: Int?,
    val orderCode: String,
    val orderDate: String,
    val reservationId: String,
    val shipCode: String,
    val startDate: String,
    val prefix: String,
    val productCode: String,
    val isOwner: Boolean,
    val promoTitle: String?,
    val cruiseLineName: String,
    val schedule: AddOnSchedule? = null
) {
    /**
     * Any other unit, including null, is treated as a one-time price.
     */
    val isPerNight: Boolean
        get() = salesUnit == "PER_NIGHT" || salesUnit == "PER_DAY"

    /**
     * Positive when the price dropped, for example 120.0 paid and 100.0 now gives 20.0, and
     * negative if it rose.
     */
    val savings: Double
        get() = paidPrice - currentPrice

    // Per-night/per-day items save the difference once for each night of the booking
    val totalSavings: Double
        get() = if (isPerNight && nights != null) savings * nights else savings

    /**
     * Query values are URL-encoded, but cruiseLineName goes into the host as it stands.
     */
    val cancelUrl: String
        get() = "https://www.$cruiseLineName.com/account/cruise-planner/order-history" +
                "?bookingId=${Uri.encode(reservationId)}" +
                "&shipCode=${Uri.encode(shipCode)}" +
                "&sailDate=${Uri.encode(startDate)}"
}
