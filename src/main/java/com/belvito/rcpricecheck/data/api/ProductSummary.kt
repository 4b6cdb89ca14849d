/*
 * Nullable product fields read from JSON, from which the category id and a usable product code are
 * recomputed on every property access.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class ProductSummary(
    @SerializedName("title") val title: String?,
    @SerializedName("baseOptions") val baseOptions: List<BaseOption>?,
    @SerializedName("salesUnit") val salesUnit: String?,
    @SerializedName("productTypeCategory") val productTypeCategory: ProductTypeCategory?,
    @SerializedName("defaultVariantId") val defaultVariantId: String?
) {
    /**
     * Null when productTypeCategory or its id is null.
     */
    val prefix: String? get() = productTypeCategory?.id

    // Selected code of the first base option, falling back to the default variant.
    val productCode: String? get() {
        // A blank code such as "" counts as absent, and any exception in the chain also yields
        // defaultVariantId, which may still be null.
        return try {
            baseOptions?.firstOrNull()?.selected?.code?.takeIf { it.isNotBlank() }
        } catch (e: Exception) {
            null
        } ?: defaultVariantId
    }
}
