/*
 * Gson wrapper for the loyaltyInformation object, which is null when that key is missing.
 */
package com.belvito.rcpricecheck.data.api

import com.google.gson.annotations.SerializedName

data class LoyaltyDetailPayload(
    @SerializedName("loyaltyInformation")
    val loyaltyInformation: DetailedLoyaltyInfo?
)
