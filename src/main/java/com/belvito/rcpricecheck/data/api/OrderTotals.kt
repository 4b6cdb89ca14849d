/*
 * Order total and base price as Gson reads them; absent keys give null.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class OrderTotals(
    @SerializedName("total")
    val total: Double?,
    @SerializedName("basePrice")
    val basePrice: Double?
)
