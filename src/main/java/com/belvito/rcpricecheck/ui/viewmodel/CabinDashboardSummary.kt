package com.belvito.rcpricecheck.ui.viewmodel

import com.belvito.rcpricecheck.data.api.CabinUnavailableReason

/**
 * Cabin fare comparison shown on the dashboard: the paid total against
 * today's matched total, plus the flags that qualify that comparison.
 */
data class CabinDashboardSummary(
    val paidTotal: Double?,
    val todayMatchedTotal: Double?,
    val timestampMillis: Long?,
    val likelySoldOut: Boolean,
    val unavailableReason: CabinUnavailableReason?,
    val isManualPaid: Boolean,
    // Booking has no recorded paid fare.
    val paidFareUnknown: Boolean,
    val itineraryAvailable: Boolean,
    // No price was found for the paid fare type.
    val noPriceForFareType: Boolean,
    // Cabin comparison numbers are withheld.
    val comparisonWithheld: Boolean,
    val fareRefusedSince: Long?,
    val todayFlashSale: Double,
) {
    /** Paid minus today's matched total when today's is more than 0.5 lower;
     *  null if either side is missing or the cabin is likely sold out. */
    val cabinSaving: Double?
        get() {
            val paid = paidTotal ?: return null
            val today = todayMatchedTotal ?: return null
            // The 0.5 margin keeps rounding noise from counting as a saving, and a likely sold-out
            // cabin never shows one. For example, paid 1200.00 and today 1199.60 gives null, while
            // today 1150.00 gives 50.00. A NaN total fails the comparison and also yields null.
            if (likelySoldOut || !(today < paid - 0.5)) return null
            return paid - today
        }

    /** True when today's matched total is more than 0.5 above the paid total
     *  and the cabin isn't likely sold out. */
    val fareIsHigher: Boolean
        get() {
            val paid = paidTotal ?: return false
            val today = todayMatchedTotal ?: return false
            // This uses the same 0.5 margin as cabinSaving, so a fare within 0.5 is neither a
            // saving nor higher.
            return !likelySoldOut && today > paid + 0.5
        }
}
