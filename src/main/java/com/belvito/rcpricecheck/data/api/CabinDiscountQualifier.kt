/*
 * Gson-mapped category and description that qualify a discount item, both optional.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class CabinDiscountQualifier(
    @SerializedName("category") val category: String? = null,
    @SerializedName("description") val description: String? = null
)
