package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/**
 * Order detail items are read from payload.orderHistoryDetailItems;
 * orderItems, items and lineItems are accepted as alternate keys.
 */
data class OrderDetailPayload(
    @SerializedName(value = "orderHistoryDetailItems", alternate = ["orderItems", "items", "lineItems"])
    val items: List<OrderDetailItem>?
)
