/*
 * Top-level Gson model of a loyalty-detail reply, whose details sit under its payload key.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class LoyaltyDetailResponse(
    @SerializedName("payload")
    val payload: LoyaltyDetailPayload?
)
