/*
 * Gson-mapped fare discount: an optional amount plus its nullable list of CabinDiscountItem
 * entries.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class CabinFareDiscount(
    @SerializedName("amount") val amount: Double? = null,
    @SerializedName("items") val items: List<CabinDiscountItem>? = null
)
