/*
 * Gson-mapped wrapper whose nullable payload holds the JSON "payload" object.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class BookingsResponse(
    @SerializedName("payload") val payload: BookingsPayload?
)
