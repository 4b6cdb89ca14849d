/*
 * Gson model of the order list; allOrders merges own orders (myOrders or orders key) with orders
 * others booked for the user.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class OrderListPayload(
    @SerializedName(value = "myOrders", alternate = ["orders"])
    val myOrders: List<OrderSummary>?,
    @SerializedName("ordersOthersHaveBookedForMe")
    val ordersForMe: List<OrderSummary>?
) {
    /** All orders from both sections, tagged with ownership. */
    val allOrders: List<Pair<OrderSummary, Boolean>>
        get() {
            val mine = myOrders?.map { it to true } ?: emptyList()
            val forMe = ordersForMe?.map { it to false } ?: emptyList()
            // Others' bookings come first (false), then own orders (true); a null section adds
            // nothing.
            return forMe + mine
        }
}
