/*
 * Gson model that reads only the quantity field from a price payload.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class ItemPriceDetails(
    @SerializedName("quantity")
    val quantity: Int?
)
