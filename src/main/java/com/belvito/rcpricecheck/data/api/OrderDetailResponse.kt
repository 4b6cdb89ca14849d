/*
 * Gson wrapper holding the OrderDetailPayload under payload, null when absent.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class OrderDetailResponse(
    @SerializedName("payload")
    val payload: OrderDetailPayload?
)
