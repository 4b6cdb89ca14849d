/*
 * Gson wrapper whose payload field holds the OBCPayload, null when absent.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class OBCResponse(
    @SerializedName("payload")
    val payload: OBCPayload?
)
