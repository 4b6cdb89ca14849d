/*
 * Holds a labelled fare's paid total, today's total and a savings amount.
 */
package com.belvito.rcpricecheck.data.api

data class CabinPriceDropInfo(
    val fareLabel: String,
    val paidTotal: Double,
    val todayTotal: Double,
    val savings: Double
)
