/*
 * Plain data holder for one exported add-on, with per-guest pricing, guest count and optional
 * scheduling details.
 */
package com.belvito.rcpricecheck.data.export

/**
 * Only pricePerGuest is required among the prices; currentPricePerGuest and every scheduling field
 * may be null.
 */
data class ExportAddOn(
    val name: String,
    val productCode: String?,
    val categoryId: String?,
    val categoryLabel: String?,
    val pricePerGuest: Double,
    val currentPricePerGuest: Double?,
    val currency: String,
    val isPerNight: Boolean,
    val guestCount: Int,
    val dayOfCruise: Int?,
    val dateTime: String?,
    val meetingTime: String?,
    val endDateTime: String?,
    val port: String?,
    val durationInMins: Int?,
    val activityLevel: String?,
)
