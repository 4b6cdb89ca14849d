/*
 * Product category object; ProductSummary exposes its id as prefix.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class ProductTypeCategory(
    @SerializedName("id") val id: String?,
    @SerializedName("categoryDisplayName") val categoryDisplayName: String? = null,
)
