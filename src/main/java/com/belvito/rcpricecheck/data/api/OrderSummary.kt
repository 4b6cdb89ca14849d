/*
 * One order-list entry from Gson: code, date string and totals, null when missing.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class OrderSummary(
    @SerializedName("orderCode")
    val orderCode: String?,
    @SerializedName("orderDate")
    val orderDate: String?,
    @SerializedName("orderTotals")
    val orderTotals: OrderTotals?
)
