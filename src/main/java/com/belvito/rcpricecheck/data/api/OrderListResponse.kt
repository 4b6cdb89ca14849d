/*
 * Gson wrapper carrying the OrderListPayload under payload, null when absent.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class OrderListResponse(
    @SerializedName("payload")
    val payload: OrderListPayload?
)
