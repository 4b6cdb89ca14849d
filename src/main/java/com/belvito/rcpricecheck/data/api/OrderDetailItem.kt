/*
 * One order detail entry as Gson maps it: product summary, offering, prices and guests, each null
 * when its key is missing.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class OrderDetailItem(
    @SerializedName("productSummary")
    val productSummary: ProductSummary?,
    @SerializedName("offering")
    val offering: AddOnOffering?,
    @SerializedName("priceDetails")
    val priceDetails: ItemPriceDetails?,
    @SerializedName("guests")
    val guests: List<GuestOrderDetail>?
)
