/*
 * Gson-mapped amount and currency code; a missing JSON field leaves null.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class OBCPayload(
    @SerializedName("amount")
    val amount: Double?,
    @SerializedName("currencyIso")
    val currencyIso: String?
)
