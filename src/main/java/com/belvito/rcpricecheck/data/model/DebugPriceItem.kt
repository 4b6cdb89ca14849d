/*
 * Records one item's paid and current price, its status and optional identifiers.
 */
package com.belvito.rcpricecheck.data.model

data class DebugPriceItem(
    val productName: String,
    val passengerName: String,
    val guestType: String,
    val paidPrice: Double,
    val currentPrice: Double?,
    val currency: String,
    val isPerNight: Boolean,
    val nights: Int?,
    val status: PriceStatus,
    val skipReason: String? = null,
    val prefix: String? = null,
    val productCode: String? = null,
    val orderCode: String? = null,
    val schedule: AddOnSchedule? = null
) {
    /**
     * Current minus paid, e.g. 80.0 current and 100.0 paid gives -20.0; null when the current
     * price is unknown.
     */
    val delta: Double?
        get() = currentPrice?.let { it - paidPrice }
}
