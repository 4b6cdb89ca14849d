/*
 * Holds one price seen for a product on a reservation, with its currency and time.
 */
package com.belvito.rcpricecheck.data.local

/**
 * The id and timestamp each default to the current epoch milliseconds, read separately.
 */
data class PriceRecord(
    val id: Long = System.currentTimeMillis(),
    val reservationId: String,
    val productCode: String,
    val productName: String,
    val price: Double,
    val currency: String,
    val timestamp: Long = System.currentTimeMillis()
)
