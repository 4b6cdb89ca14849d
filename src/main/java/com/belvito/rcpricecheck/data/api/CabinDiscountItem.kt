/*
 * Gson-mapped single discount line on a cabin fare: each field reads the JSON key of the same name
 * and stays null when absent, and the nested qualifier maps to CabinDiscountQualifier.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

/**
 * isFlashSale is false whenever type is null, since a null receiver never equals "flash_sale".
 */
data class CabinDiscountItem(
    @SerializedName("amount") val amount: Double? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("fareCode") val fareCode: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("qualifier") val qualifier: CabinDiscountQualifier? = null
) {
    /** True when [type] is "flash_sale", ignoring case. */
    val isFlashSale: Boolean
        get() = type.equals("flash_sale", ignoreCase = true)
}
